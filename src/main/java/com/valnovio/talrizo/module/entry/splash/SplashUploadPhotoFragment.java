/*
 * Lets a user pick an avatar photo during the splash flow, preview it, and then either upload it
 * or go straight to home. Picking starts with the inherited showPickAvatarDialog and returns in
 * onPickPhotoFinish, which stores the local file name, shows a scaled preview and enables the done
 * button. onDoneClicked then sends that stored name to requestModifyUserPhotoAsync. The home
 * button skips the upload and runs FlowUtil.initResource on a background thread before starting
 * home. Click listeners and the image view are wired in onActivityCreated, after onCreateView has
 * inflated the layout.
 */
package com.valnovio.talrizo.module.entry.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.module.BasePickPhotoFragment;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.LocalMediaFileUtil;
import com.talrizo.core.util.LogUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

public class SplashUploadPhotoFragment extends BasePickPhotoFragment{
    private ImageView photoImageView;
    /**
     * Local name of the picked photo, set only in onPickPhotoFinish on a successful pick and read
     * by onDoneClicked as the file to upload.
     */
    private String filename;


    @Override
    protected void init(Bundle savedInstanceState) {

    }

    protected ModelNotifier createModel() {
        return null;
    }


    @Override
    protected void reloadUi(ModelNotifier model) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_login_photo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the layout inflated in onCreateView, so the lookups below find the
        // three buttons and the avatar view in it.
        View view = getView();
        view.findViewById(R.id.avatarButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAvatarButtonClicked(view);
            }
        });
        view.findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDoneClicked(view);
            }
        });
        view.findViewById(R.id.homeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHomeButtonClicked(view);
            }
        });
        photoImageView = (ImageView) view.findViewById(R.id.avatar);
    }

    protected void onMemoryCheck(){}

    /**
     * Request code 0 comes back as requestCode in onPickPhotoFinish, which does not check it.
     */
    public void onAvatarButtonClicked(View v) { showPickAvatarDialog(0, false); }

    public void onDoneClicked(View v) {
        LogUtil.logEvent(getContext(), "1_5");
        showActivityLoading();
        // On success home is started directly from the callback; on failure the error display is
        // posted with runOnUiThread, while hideLoading runs in the callback in both cases.
        ContextManager.getInstance().requestModifyUserPhotoAsync(getActivity(), filename,
                new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final ResponseBean result) {
                        hideLoading();
                        if(response.isSuccess()){
                            FlowUtil.startHome(getActivity());
                        } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewUtil.showNetworkError(getActivity(), result);
                                    }
                                });
                        }
                    }
                });
    }

    public void onHomeButtonClicked(View v) {
        LogUtil.logEvent(getContext(), "1_6");
        showActivityLoading();
        runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                // Resource initialisation runs on the async thread, and hiding the loader and
                // starting home follow it in the same runnable, so home opens only after
                // initResource returns.
                FlowUtil.initResource(getApplicationContext());
                hideLoading();
                FlowUtil.startHome(getActivity());
            }
        });
    }


    @Override
    protected void onPickPhotoFinish(int requestCode,int resultCode, String localFileName) {
        // A cancelled or failed pick leaves filename, the preview and the done button unchanged.
        if (resultCode==Activity.RESULT_OK) {
            filename = localFileName;
            // The photo's path is resolved from the local name, and the bitmap is loaded scaled
            // against the avatar view's current width.
            Bitmap avatarBitmap = BitmapUtils.loadScaledBitmap(LocalMediaFileUtil.getMediaFilePath(getContext(), localFileName), photoImageView.getWidth());
            photoImageView.setImageBitmap(avatarBitmap);
            getView().findViewById(R.id.doneButton).setEnabled(true);
        }
    }

    public void onModelUpdate() {

    }
}
