/*
 * Lets the user pick an avatar, previews it with rounded corners, and uploads it through
 * ContextManager.requestModifyUserPhotoAsync when the next button is pressed.
 * BasePickPhotoFragment runs the picker and reports back through onPickPhotoFinish, which stores
 * the local file name that the upload later sends. After a successful upload the flow moves to
 * UserGenderLoginFragment with the same arguments. A container tag naming the host activity moves
 * that activity's tab first.
 */
package com.valnovio.talrizo.module.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.module.BasePickPhotoFragment;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.LocalMediaFileUtil;
import com.talrizo.core.util.LogUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

public class UploadPhotoLoginFragment extends BasePickPhotoFragment {

    /**
     * Same key string as NickNameLoginFragment uses, so the arguments it forwards are read the
     * same way here.
     */
    public static String KEY_CONTAINER_TAG = "KEY_CONTAINER_TAG";

    /**
     * Local name of the picked image, set only when the pick returns RESULT_OK. onNextBtnClicked
     * passes it to the upload.
     */
    private String filename;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle args) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_avatar, container, false);
        ImageView photoImageView = (ImageView) view.findViewById(R.id.id_upLoadAvatar);
        TextView nextButton = (TextView) view.findViewById(R.id.nextButton);

        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickAvatarDialog(0, false);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextBtnClicked(view);
            }

        });

        return view;
    }

    /**
     * Only response.isSuccess() is checked here; the result's own success flag is not. Loading is
     * hidden before either branch runs.
     */
    public void onNextBtnClicked(View view) {
        LogUtil.logEvent(getContext(), "1_5");
        showActivityLoading();
        ContextManager.getInstance().requestModifyUserPhotoAsync(getActivity(), filename, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final ResponseBean result) {

                hideLoading();
                if (response.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserGenderLoginFragment userGenderFrag = new UserGenderLoginFragment();

                            Bundle args = getArguments();
                            String tag = args != null ? args.getString(KEY_CONTAINER_TAG) : null;
                            if (tag != null) {
                                // Here the tag's text chooses the cast, unlike
                                // NickNameLoginFragment, which checks the activity's type. The tag
                                // must name the actual host activity for the cast to succeed.
                                if ("RegistFlowActivity".equals(tag)) {
                                    ((RegistFlowActivity) getActivity()).setTabSelected(2);
                                } else if ("SplashActivity".equals(tag)) {
                                    ((SplashActivity) getActivity()).setTabSelected(2);
                                }
                            }

                            userGenderFrag.setArguments(args);
                            getFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl)
                                    .replace(R.id.content, userGenderFrag)
                                    .commitAllowingStateLoss();
                        }
                    });
                } else {
                    // The error is posted to the UI thread because it touches the activity's views
                    // from the request callback.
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

    @Override
    protected void reloadUi(ModelNotifier model) {

    }

    @Override
    protected void onPickPhotoFinish(int flag, int resultCode, String localImageName) {
        // A cancelled or failed pick leaves the filename, the preview and the button as they were.
        if (resultCode == Activity.RESULT_OK) {
            this.filename = localImageName;
            ImageView photoImageView = (ImageView) findViewById(R.id.id_upLoadAvatar);
            // The image is decoded scaled to the ImageView's current width, so the bitmap matches
            // the view and not the full photo size.
            Bitmap bitmap = BitmapUtils.loadScaledBitmap(LocalMediaFileUtil.getMediaFilePath(getContext(), localImageName), photoImageView.getWidth());
            try {
                Bitmap roundBitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                photoImageView.setImageBitmap(roundBitmap);
            } catch (OutOfMemoryError e) {
                // free memory and retry once, falling back to the unrounded bitmap
                FlowUtil.clearMomemry(getApplicationContext());
                try {
                    Bitmap roundBitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                    photoImageView.setImageBitmap(roundBitmap);
                } catch (OutOfMemoryError e1) {
                    photoImageView.setImageBitmap(bitmap);
                }
            }
            // The next button is enabled only after a photo has been picked successfully.
            findViewById(R.id.nextButton).setEnabled(true);
        }
    }
}
