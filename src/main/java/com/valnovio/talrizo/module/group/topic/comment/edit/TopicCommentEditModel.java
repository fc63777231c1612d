/*
 * Holds the comment bean being composed and keeps its image names and size descriptions as two
 * parallel comma lists. topicAddPhoto appends to both; topicDeletePhoto removes by name and drops
 * the descriptions at the same positions.
 */
package com.valnovio.talrizo.module.group.topic.comment.edit;

import android.content.Context;
import android.text.TextUtils;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.GroupTopicCommentBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;

import java.util.ArrayList;
import java.util.List;

class TopicCommentEditModel extends ModelNotifier {
	private GroupTopicCommentBean comment;

	TopicCommentEditModel() {
		comment = new GroupTopicCommentBean();
		// The comment is stamped with the current user's ID when the model is created.
		comment.setUserId(ContextManager.getInstance().getCurrentUser().getId());
	}

	public GroupTopicCommentBean getComment() {
		return comment;
	}

	public void topicAddPhoto(Context context, String photo) {
		String image = comment.getImage();
		if (image == null || image.length() == 0) {
			comment.setImage(PhotoUtil.getFixedServerImageName(photo));
		} else {
			comment.setImage(image + "," + PhotoUtil.getFixedServerImageName(photo));
		}
		// Each description is the two entries of the size array joined by X, so a second photo
		// turns "640X480" into "640X480,800X600".
		int[] size = MediaFileUtil.loadBitmapSize(context, photo);
		String imageDesc = comment.getImageDesc();
		if (imageDesc == null || imageDesc.length() == 0) comment.setImageDesc(size[0] + "X" + size[1]);
		else {
			comment.setImageDesc(imageDesc + "," + size[0] + "X" + size[1]);
		}
	}

	/**
	 * Keeps the positions of the surviving names and keeps only the descriptions at those
	 * positions: deleting "b" from "a,b,c" with "1X1,2X2,3X3" leaves "a,c" and "1X1,3X3". Every
	 * copy of the name is removed, and an empty result becomes null.
	 */
	public void topicDeletePhoto(String photo) {
		if (comment.getImage() == null) return;
		String[] photos = comment.getImage().split(",");
		List<String> array = new ArrayList<String>();
		List<Integer> indexes = new ArrayList<Integer>();
		if (photos != null) {
			for (int i=0;i<photos.length;i++) {
				String aphoto = photos[i];
				if (aphoto == null) continue;
				if (!aphoto.equals(photo)) {
					array.add(aphoto);
					indexes.add(i);
				}
			}
		}
		comment.setImage(array.size() > 0 ? TextUtils.join(",", array) : null);

		// With no description string the split throws, and the descriptions are left as they were.
		try {
			String[] imageDescs = comment.getImageDesc().split(",");
			List<String> array2 = new ArrayList<String>();
			if (photos != null) {
				for (int i = 0; i < imageDescs.length; i++) {
					if (indexes.contains(i)) {
						array2.add(imageDescs[i]);
					}
				}
			}
			comment.setImageDesc(array2.size() > 0 ? TextUtils.join(",", array2) : null);
		}
		catch (Exception e) {
		}
	}
}
