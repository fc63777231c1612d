/*
 * Editor for writing a group topic: a title plus an ordered list of text and image blocks. Each
 * block is an EditItem in items, and its view sits in the editContent container in the same
 * position. A row of group chips chooses the target group, which is stored on topic. Picking a
 * photo adds an image block followed by a fresh text block; deleting a block removes it from both
 * the list and the container. Sending needs a logged-in user, a title of at least 4 characters and
 * at least one non-empty block. publishTopic then posts the article and opens the user's published
 * topics.
 */
package com.valnovio.talrizo.module.group.topic.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.GroupBean;
import com.talrizo.core.bean.GroupTopicArticleBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.module.BasePickPhotoActivity;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.CacheManager;
import com.talrizo.core.ui.editview.UnScrollableEditView;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TopicEditActivity extends BasePickPhotoActivity {

    private EditText titleEdit;
    private View sendMenuItem;

    /**
     * Items are appended to and removed from the container at the same time, so this order matches
     * the screen order that buildArticleContent follows.
     */
    private List<EditItem> items = new ArrayList<>();
    /**
     * Holds the chosen group id, set in init and by chip clicks, and receives the built article.
     */
    private GroupTopicBean topic = new GroupTopicBean();

    /**
     * Needs a non-blank title and any block with content; the 4-character minimum is checked
     * separately in onSendClicked and publishTopic.
     */
    private boolean isPublishable() {
        boolean hasTitle = getTitleText().length() > 0;
        boolean hasContent = false;
        for (EditItem i : items)
            if (i.hasContent()) {
                hasContent = true;
                break;
            }
        return hasTitle && hasContent;
    }

    /**
     * Rebuilds the chip row from the given groups; a click clears the selection on every chip and
     * then selects only the clicked one.
     */
    private void initGroupMarks(final List<GroupBean> list) {
        final ViewGroup groupItems = (ViewGroup) findViewById(R.id.groupItems);
        groupItems.removeAllViews();
        for (final GroupBean group : list) {
            final View itemView = getLayoutInflater().inflate(R.layout.group_topic_edit_group_item, groupItems, false);
            TextView textView = itemView.findViewById(R.id.textView);
            textView.setText(group.getTitle());
            groupItems.addView(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topic.setGroupId(group.getId());
                    for (int i = 0; i < groupItems.getChildCount(); i++) {
                        groupItems.getChildAt(i).setSelected(false);
                    }
                    itemView.setSelected(true);
                }
            });

            // Preselects the chip whose id matches the group set in init, which runs before this
            // method.
            if (group.getId() == topic.getGroupId()) {
                itemView.setSelected(true);
            }
        }
    }

    private String getTitleText() {
        return titleEdit.getText().toString().trim();
    }

    private void publishTopic() {
        String title = getTitleText();
        // The title is trimmed first, so "abc " has length 3 and is rejected.
        if (title.length() < 4) {
            ViewUtil.showToast(getContext(), "标题至少4个字");
            return ;
        }
        GroupTopicArticleBean article = new GroupTopicArticleBean();
        article.setTitle(title);
        article.setSections(buildArticleContent());
        article.setUuid(UUID.randomUUID().toString());
        // Both callers check isLoggedIn before calling this method, so a current user is expected
        // here.
        article.setAuthorId(ContextManager.getInstance().getCurrentUser().getId());
        article.setCreateTime(new Date());
        topic.setContentArticele(article);
        showDefaultLoading();
        // The group id and the article are passed to the request directly.
        GroupManager.getInstance().publishGroupTopic(this, topic.getGroupId(), article, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                dismissLoading();
                // A null result is treated as a failure.
                if (result ==null || !result.isSuccess()) {
                    ViewUtil.showNetworkError(TopicEditActivity.this.getContext(), result);
                } else {
                    // On success the user's published topics are opened and this editor closes.
                    FlowUtil.startTopicMyPublished(getHostInterface());
                    finish();
                }
            }
        });

    }

    private void updateSendButton() {
        // Uses sendMenuItem, which is only set in init, so calls that come from views built after
        // it.
        sendMenuItem.setEnabled(isPublishable());
    }

    /**
     * Base for a content block: holds its view and a delete button, which each subclass
     * constructor looks up.
     */
    static abstract class EditItem {
        View view;
        View deleteButton;

        EditItem(View view) {
            this.view = view;
        }

        abstract boolean hasContent();
    }

    static class TextItem extends EditItem {
        UnScrollableEditView editText;

        TextItem(View view) {
            super(view);
            editText = view.findViewById(R.id.editText);
            deleteButton = view.findViewById(R.id.deleteButton);
        }

        @Override
        boolean hasContent() {
            // Whitespace-only text counts as empty.
            return editText.getText().toString().trim().length() > 0;
        }

        String getText() {
            return editText.getText().toString().trim();
        }
    }

    static class ImageItem extends EditItem {
        LazyLoadingImageView image;
        String imageName;
        String sizeText;
        boolean loaded = false;

        ImageItem(View view, String pathName) {
            super(view);
            image = view.findViewById(R.id.editImage);
            deleteButton = view.findViewById(R.id.deleteButton);

            // The block's content is the server image name derived from the local path; hasContent
            // depends only on it being non-null.
            imageName = PhotoUtil.getFixedServerImageName(pathName);
            image.setImageOrig(imageName);
            // sizeText is built from the first two entries, so {800, 600} gives "800X600"; a null
            // size leaves sizeText null.
            int[] size = MediaFileUtil.loadBitmapSize(view.getContext(), pathName);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
            if (size!=null) {
                sizeText = size[0]+"X"+size[1];
            }
            // Width limit is half the screen width, for example 540 on a 1080-pixel screen. An
            // image 800 wide, or one with unknown size, gets -1 (MATCH_PARENT); one 300 wide is
            // drawn 540 wide.
            int max = view.getContext().getResources().getDisplayMetrics().widthPixels >> 1;
            lp.width = size==null || size[0] >= max ? -1 : max;
            image.setLayoutParams(lp);

        }

        @Override
        boolean hasContent() {
            return imageName != null;
        }

        String getImageName() {
            return imageName;
        }

        public String getSizeText() {
            return sizeText;
        }
    }

    /**
     * Exposes items to an adapter view. getView returns each item's own view and ignores any
     * recycled one, and every item id is 0.
     */
    class ViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public EditItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return getItem(i).view;
        }
    }

    /**
     * Adds the view and the item together, and the delete handler removes both together, so list
     * and container stay in step.
     */
    void addEditItemImage(String pathName) {
        final LinearLayout container = getContentContainer();
        final View itemView = getLayoutInflater().inflate(R.layout.group_topic_edit_image, container, false);
        container.addView(itemView);
        final ImageItem item = new ImageItem(itemView, pathName);
        items.add(item);
        item.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(itemView);
                items.remove(item);
                refreshItemVisibility();
            }
        });
        refreshItemVisibility();
    }

    /**
     * Blocks without content are skipped, so [text "hi", image, blank text] gives two sections, in
     * on-screen order.
     */
    List<GroupTopicArticleBean.ArticleContent> buildArticleContent() {
        List<GroupTopicArticleBean.ArticleContent> content = new ArrayList<>();
        for (EditItem item : items) {
            if (item.hasContent()) {
                if (item instanceof TextItem) {
                    content.add(GroupTopicArticleBean.newArticleContentText(((TextItem) item).getText()));
                } else if (item instanceof ImageItem) {
                    ImageItem imageItem = (ImageItem) item;
                    content.add(GroupTopicArticleBean.newArticleContentImage(imageItem.getImageName(), imageItem.getSizeText()));
                }
            }
        }
        return content;
    }

    void addTextItem() {
        final LinearLayout container = getContentContainer();
        final View itemView = getLayoutInflater().inflate(R.layout.group_topic_edit_text, container, false);
        container.addView(itemView);
        final TextItem item = new TextItem(itemView);
        items.add(item);
        item.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(itemView);
                items.remove(item);
                refreshItemVisibility();
            }
        });

        // More than one child means another block already exists, so focus moves to the new text
        // block; the first block, made in init, is not focused.
        if (container.getChildCount() > 1) {
            item.editText.requestFocus();
        }

        item.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit in a block updates the send button state.
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        refreshItemVisibility();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Works on a copy of the cached groups, which also feeds the chip row.
        List<GroupBean> list = GroupManager.getInstance().getAllCachedGroupCopy();

        // -1 means no group was passed: the first cached group is used, and the editor closes if
        // there are none. The bundle must be non-null here.
        long groupId = savedInstanceState.getLong("KEY_L_GROUP_ID", -1);
        if (groupId==-1) {
            if (list.size()==0) {
                finish();
                return;
            }
            groupId = list.get(0).getId();
        }

        topic.setGroupId(groupId);

        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.group_topic_edit);

        initGroupMarks(list);

        sendMenuItem = findViewById(R.id.menuSend);

        titleEdit = (EditText) findViewById(R.id.titleEdit);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Limits the title to 20 characters. setText fires this callback again with 20
                // characters, which does not clip a second time, and the cursor is moved back to
                // the end.
                if (s.length() > 20) {
                    titleEdit.setText(s.subSequence(0, 20));
                    titleEdit.setSelection(titleEdit.length());
                }
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The editor always starts with one text block.
        addTextItem();

        reloadUiSafely();
    }

    LinearLayout getContentContainer() {
        return (LinearLayout) findViewById(R.id.editContent);
    }

    void refreshItemVisibility() {
        for (int i = 0; i < items.size(); i++) {
            EditItem item = items.get(i);
            // Every block starts with its delete button shown; the first text block gets 4 lines
            // minimum and later ones 3.
            item.deleteButton.setVisibility(View.VISIBLE);
            if (item instanceof TextItem) {
                ((TextItem) item).editText.setMinLines(i == 0 ? 4 : 3);
            }
        }

        // A text block that directly follows an image at the end loses its delete button, so there
        // is always a text block after an image. With a single block, its delete button is hidden,
        // which keeps items from becoming empty; items.get(0) relies on that.
        if (items.size() >= 2) {
            EditItem lastItem = items.get(items.size() - 1);
            EditItem preItem = items.get(items.size() - 2);
            if (preItem instanceof ImageItem && lastItem instanceof TextItem) {
                lastItem.deleteButton.setVisibility(View.GONE);
            }
        } else {
            items.get(0).deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 20001: returning from the login flow started by onSendClicked
        if (requestCode == 20001) {
            // Publishing only resumes if the login flow returned OK and the user is now logged in;
            // other request codes go to the base class.
            if (resultCode == Activity.RESULT_OK) {
                if (ContextManager.getInstance().isLoggedIn()) {
                    publishTopic();
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onAddPhotoButtonClicked(View v) {
        // The picked photo comes back through onPickPhotoFinish.
        showPickAvatarDialog(0, false);
    }

    @Override
    public void onBackPressed() {
        // Only the confirm button leaves the editor; cancel has no listener and just closes the
        // dialog.
        com.valnovio.talrizo.util.ViewUtil.showAlert(getHostInterface(), "确定不发布帖子了吗?", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TopicEditActivity.super.onBackPressed();
            }
        }, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        titleEdit = null;
        sendMenuItem = null;
    }

    @Override
    protected void onPickPhotoFinish(int flag, int resultCode, String pathName) {
        if (resultCode == Activity.RESULT_OK) {
            // On a successful pick the cache is trimmed, an image block is added, then a new text
            // block after it for further text, and the send state is updated.
            CacheManager.getInstance().trimCache();
            addEditItemImage(pathName);
            addTextItem();
            updateSendButton();
        }
    }

    public void onSendClicked(View v) {
        // A guest is sent to login with request code 20001, and onActivityResult continues
        // publishing from there.
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 20001);
            return;
        }
        String title = getTitleText();
        if (title.length() < 4) {
            ViewUtil.showToast(getContext(), "标题至少4个字");
            return ;
        }
        // With a valid title but no block content, the click does nothing and shows no message.
        if (isPublishable()) {
            publishTopic();
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // A UI reload only updates the send button.
        updateSendButton();
    }
}
