/*
 * A non-cancelable dialog shows the user's selected photos in a grid and acts as the view for a
 * PhotoPickerPresenter. The presenter is built in onCreate, the views in onCreateDialog, and
 * onResume then asks the presenter to sync. The presenter drives the dialog through callbacks:
 * showContent dismisses it, showError opens the photo source picker, showLoading refreshes the
 * grid, setMuted switches the bottom button between send and cancel, and setVisible enables adding
 * more. Sending marks the selected photos as pending and broadcasts upload requests; each grid
 * cell has a remove button that deletes its photo by local id.
 */
package co.lorbemex.android.app.request.photo.selected;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.lorbemex.android.BaseDialogFragment;
import co.lorbemex.android.Broadcasts;
import co.lorbemex.android.UploadRepository;
import co.lorbemex.android.CallView5;
import co.lorbemex.android.DialogBuilder;
import co.lorbemex.android.ImageRequestBuilder;
import co.lorbemex.android.Logger3;
import co.lorbemex.android.NoOpImageLoader;
import co.lorbemex.android.AttachPhotosState;
import co.lorbemex.android.PhotoPickerPresenter;
import co.lorbemex.android.R;
import co.lorbemex.android.ServiceProvider;
import co.lorbemex.android.SmartActionsFactory;
import co.lorbemex.android.app.request.photo.source.PhotoSourceDialogFragment;
import co.lorbemex.android.commons.domain.MediaFile;
import co.lorbemex.android.data.LocalRepository;
import co.lorbemex.android.internal.UjetInternal;
import co.lorbemex.android.ui.button.FancyButton;
import co.lorbemex.android.ui.style.UjetViewStyler;

import java.util.Collections;

/**
 * {@link PhotoSelectedDialogFragment} is to display the selected photos. In this dialog, users
 * could add more photos or drop the selected photos.
 */
public class PhotoSelectedDialogFragment extends BaseDialogFragment implements CallView5 {
    /**
     * Also read by the adapter, which sizes each cell to the grid's column width.
     */
    public GridView gridView;

    /**
     * Holds no data of its own; it reads the presenter on every call.
     */
    public PhotoGridAdapter photoAdapter;
    /**
     * Owns the selection state; created with this fragment as its view.
     */
    public PhotoPickerPresenter presenter;

    /**
     * setMuted sets this button's style, text and click listener.
     */
    public FancyButton sendButton;
    public FancyButton addMoreButton;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    @Keep
    public PhotoSelectedDialogFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        if (context == null) {
            return;
        }

        // The photo repository and attach-photos state passed here are what the send and remove
        // actions later change.
        presenter = new PhotoPickerPresenter(context,
                LocalRepository.getInstance(context, ServiceProvider.provideConfiguration()),
                ServiceProvider.provideApiClient(context),
                UjetInternal.getCurrentUploadRepository(context),
                SmartActionsFactory.INSTANCE.get(AttachPhotosState.class),
                this);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogBuilder builder = createRouter();
        builder.contentId = R.layout.ujet_dialog_selected_photo;
        DialogBuilder titledBuilder = builder.setMessage(R.string.ujet_photo_title);
        // 17 is Gravity.CENTER.
        titledBuilder.gravity = 17;
        Dialog dialog = titledBuilder
                .setCancelable(false)
                .build();

        Context context = getContext();

        if (context == null) {
            // Without a context the dialog is returned with no buttons wired and no grid adapter.
            return dialog;
        }

        sendButton = (FancyButton) dialog.findViewById(R.id.send);
        // No click listener is set here; setMuted assigns one depending on whether photos can be
        // sent.
        UjetViewStyler.stylePrimaryButton(getStyle(), sendButton);

        addMoreButton = (FancyButton) dialog.findViewById(R.id.add_more);
        UjetViewStyler.stylePrimaryButton(getStyle(), addMoreButton);
        addMoreButton.setOnClickListener(view -> onAddMoreClicked(view));

        gridView = (GridView) dialog.findViewById(R.id.grid_view);
        // The adapter is created with the dialog, so grid refreshes work only after this point.
        gridView.setAdapter(photoAdapter = new PhotoGridAdapter(context));

        return dialog;
    }

    @Override
    public final void onDestroyView() {
        // Only the views are dropped; the presenter and adapter survive until the fragment is
        // destroyed.
        super.onDestroyView();
        gridView = null;
        sendButton = null;
        addMoreButton = null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs every time the dialog comes back, for example after the source picker closes, so
        // the presenter can update the grid and buttons for the current selection.
        presenter.onPhotoAdded();
    }

    @Override
    public final void showContent() {
        dismiss();
    }

    @Override
    public final void dismissDialog() {
        // Closing goes through the presenter, which decides how picking ends.
        presenter.cancelPhotoPicking();
    }

    @Override
    public final void showError() {
        // When the fragment is detached there is no manager, so the source picker is not opened.
        if (getFragmentManager() == null) {
            return;
        }

        new PhotoSourceDialogFragment().show(getFragmentManager(),
                "PhotoSourceDialogFragment");
    }

    @Override
    public final void showLoading() {
        // The adapter reads the presenter directly, so notifying it is enough to show the current
        // selection.
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public final void setMuted(boolean enabled) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // True shows a primary Send button; false shows an inverted Cancel button that cancels
        // picking.
        if (enabled) {
            UjetViewStyler.stylePrimaryButton(getStyle(), sendButton);
            sendButton.setText(context.getString(R.string.ujet_common_send));
            sendButton.setOnClickListener(view -> onSendClicked(view));
        } else {
            UjetViewStyler.styleInvertedButton(getStyle(), sendButton);
            sendButton.setText(context.getString(R.string.ujet_common_cancel));
            sendButton.setOnClickListener(view -> onCancelClicked(view));
        }
    }

    @Override
    public final void setVisible(boolean visible) {
        // Enables or disables the button; it stays on screen either way.
        addMoreButton.setEnabled(visible);
    }

    @Override
    public final boolean isAttached() {
        return isAdded();
    }

    private void onAddMoreClicked(View view) {
        PhotoPickerPresenter presenter = this.presenter;
        // Adding more closes this dialog and opens the photo source picker in its place, but only
        // while the fragment is attached.
        if (presenter.photoPickerView.isAttached()) {
            presenter.photoPickerView.showContent();
            presenter.photoPickerView.showError();
        }
    }

    private void onSendClicked(View view) {
        PhotoPickerPresenter presenter = this.presenter;
        // With no photos the tap is only logged and the dialog stays open.
        if (presenter.getPhotoCount() == 0) {
            Logger3.logDebug("No photo to send");
        } else {
            UploadRepository mediaFileStore = presenter.dataSource;
            if (mediaFileStore != null) {
                // Only photo entries move from Selected to Pending, which marks them for upload.
                mediaFileStore.changeStatus(MediaFile.Status.Selected, MediaFile.Status.Pending, MediaFile.Type.Photo);
            }
            // Two requests go out, a local smart action broadcast and an upload broadcast for
            // photos, before picking is finished.
            LocalBroadcastManager.getInstance(presenter.context).sendBroadcast(new Intent("co.lorbemex.android.SMART_ACTION.UPLOAD_PHOTO"));
            Broadcasts.sendUploadMedias(presenter.context, MediaFile.Type.Photo);
            presenter.finishPhotoPicking();
        }
    }

    private void onCancelClicked(View view) {
        presenter.cancelPhotoPicking();
    }

    public final class PhotoGridAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;

        public PhotoGridAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final int getCount() {
            return presenter.getPhotoCount();
        }

        @Override
        public final Object getItem(int i) {
            return presenter.getSelectedPhotos().get(i);
        }

        /**
         * Uses the photo's local id, which the remove listener also relies on.
         */
        @Override
        public final long getItemId(int i) {
            return presenter.getSelectedPhotos().get(i).getLocalId();
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            PhotoViewHolder holder;
            if (view == null) {
                // The cell is inflated with no parent, so its layout params are set here; width
                // and height are both the column width, giving square cells.
                view = (RelativeLayout) inflater.inflate(R.layout.ujet_layout_photo_request, null);
                view.setLayoutParams(new AbsListView.LayoutParams(gridView.getColumnWidth(),
                        gridView.getColumnWidth(), AbsListView.LayoutParams.MATCH_PARENT));

                holder = new PhotoViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.imageView);

                ImageButton removeButton = (ImageButton) view.findViewById(R.id.removeButton);

                // One listener per cell view; since views are recycled, its target is reset on
                // every bind below.
                holder.removeListener = new RemovePhotoListener(this);
                removeButton.setOnClickListener(holder.removeListener);
                view.setTag(holder);
            } else {
                holder = (PhotoViewHolder) view.getTag();
            }

            MediaFile photo = presenter.getSelectedPhotos().get(i);
            // For a null entry the cell is returned without rebinding its image or remove target.
            if (photo == null) {
                return view;
            }

            // Stores the local id, not the grid index: a photo with local id 7 shown first gets 7,
            // not 0.
            holder.removeListener.position = photo.getLocalId();

            // Without a context a no-op loader is used so the chain below does nothing.
            ImageRequestBuilder loader = context != null ? new ImageRequestBuilder(context) :
                    new NoOpImageLoader();

            loader.fromPath(photo.getThumbnailFilename())
                    .reset()
                    .into(holder.imageView);

            return view;
        }
    }

    public final class PhotoViewHolder {
        public ImageView imageView;
        public RemovePhotoListener removeListener;
    }

    public final class RemovePhotoListener implements View.OnClickListener {
        /**
         * Holds the photo's local id, set by getView, not an adapter index.
         */
        public int position;
        public PhotoGridAdapter adapter;

        public RemovePhotoListener(PhotoGridAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View view) {
            PhotoPickerPresenter presenter = PhotoSelectedDialogFragment.this.presenter;
            UploadRepository mediaFileStore = presenter.dataSource;
            if (mediaFileStore != null) {
                // Removes the photo's files and its entry in the attachment state too.
                mediaFileStore.removeByLocalId(position);
                // After a removal the presenter recomputes the photo limit and, while attached,
                // refreshes the grid through showLoading.
                presenter.updatePhotoLimit();
                if (presenter.photoPickerView.isAttached()) {
                    presenter.photoPickerView.showLoading();
                }
            }
            // The adapter is notified even when there is no repository and nothing was removed.
            adapter.notifyDataSetChanged();
        }
    }
}
