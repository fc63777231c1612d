/*
 * Holds the comment the current user is writing and keeps two parallel comma-separated lists on
 * it: image names and their matching widthXheight sizes. topicAddPhoto appends to both lists,
 * topicDeletePhoto removes from both by position, and getFeedFirstPhoto reads the first non-blank
 * image name. Positions in the two lists must stay aligned, because deletion keeps sizes only at
 * the indexes of the images that remain.
 */
package com.valnovio.talrizo.module.group.topic.comment.edit;

import android.content.Context;
import android.text.TextUtils;

import com.talrizo.core.bean.GroupTopicCommentBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.util.LocalMediaFileUtil;
import com.talrizo.core.util.PhotoUtil;

import java.util.ArrayList;
import java.util.List;

class Model extends com.talrizo.core.app.Model {
    /**
     * The single comment bean, owned by this model and returned by reference.
     */
    private GroupTopicCommentBean bean = new GroupTopicCommentBean();

    Model() {
        bean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
    }

    public GroupTopicCommentBean getCommentBean() {
        return bean;
    }

    /**
     * Appends the server form of the local image name together with its pixel size. For example,
     * adding a 640 by 480 image when the desc is "100X200" gives "100X200,640X480".
     */
    public void topicAddPhoto(final Context context, final String localImageName) {
        String image = bean.getImage();
        if (image != null && image.length() != 0)
            bean.setImage(image + "," + PhotoUtil.getFixedServerImageName(localImageName));
        else
            bean.setImage(PhotoUtil.getFixedServerImageName(localImageName));

        // Width and height are taken from the first two entries and written as widthXheight.
        int[] size = LocalMediaFileUtil.loadBitmapSize(context, localImageName);

        String imageSizeDesc = bean.getImageDesc();
        if (imageSizeDesc != null && imageSizeDesc.length() != 0)
            bean.setImageDesc(imageSizeDesc + "," + size[0] + "X" + size[1]);
        else
            bean.setImageDesc(size[0] + "X" + size[1]);
    }

    /**
     * Removes every entry equal to photo, not just the first, and records the positions of the
     * entries kept.
     */
    public void topicDeletePhoto(String photo) {
        if (bean.getImage() != null) {
            String[] photosArray = bean.getImage().split(",");

            List<String> photos = new ArrayList<String>();
            List<Integer> indexs = new ArrayList<Integer>();
            if (photosArray != null) {
                for (int i = 0; i < photosArray.length; i++) {
                    String p = photosArray[i];
                    if (p == null || p.equals(photo)) {
                        continue;
                    } else {
                        photos.add(p);
                        indexs.add(i);
                    }
                }
            }

            String result = null;
            if (photos.size() > 0) {
                result = TextUtils.join(",", photos);
            }

            // Becomes null when no photo is left, not an empty string.
            bean.setImage(result);

            // Sizes are kept only at the indexes of the remaining images. For example, with images
            // a,b,c and sizes s1,s2,s3, deleting b keeps indexes 0 and 2, giving a,c and s1,s3.
            // Any exception here, such as a null desc, leaves the desc unchanged.
            try {
                String[] photosSizes = bean.getImageDesc().split(",");

                List<String> sizes = new ArrayList<String>();
                if (photosArray != null) {
                    for (int i = 0; i < photosSizes.length; i++) {
                        if (indexs.contains(i)) {
                            sizes.add(photosSizes[i]);
                        }
                    }
                }
                String desc = null;
                if (sizes.size() > 0) {
                    desc = TextUtils.join(",", sizes);
                }
                bean.setImageDesc(desc);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Returns the first entry that is not blank after trimming, but returns it untrimmed; returns
     * null when there are no images.
     */
    public String getFeedFirstPhoto() {
        if (bean.getImage() != null) {
            String[] photosArray = bean.getImage().split(",");

            if (photosArray != null) {
                for (String s : photosArray) {
                    if (s != null && s.trim().length()>0) {
                        return s;
                    }
                }
            }
        }
        return null;
    }
}
