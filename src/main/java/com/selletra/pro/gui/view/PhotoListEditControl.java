/*
 * A retained fragment that keeps a list of photo file paths, takes new photos through the camera
 * app and shows them as a row of thumbnails in the activity's llPhotoView layout. A capture adds
 * its target path before the camera starts. A successful result, a new path list or a restored
 * state then calls asyncLoaderMaker, which clears the row, cancels any running ImageLoader and
 * starts a new one. The loader adds placeholders on the UI thread and builds or reads 100x100
 * thumbnails off it, cached in memory and as _thumb.jpg files beside each photo. It then swaps the
 * thumbnails in by child index. Tapping a thumbnail opens a viewer, and outside history mode a
 * long press offers show and delete.
 */
package com.selletra.pro.gui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.util.LruCache;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selletra.pro.R;
import com.selletra.pro.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class PhotoListEditControl extends Fragment {

    private static final int MENU_SHOW = 1;
    private static final int MENU_DELETE = 2;
    /**
     * Photo paths in display order. This same list object is handed to the loader, which removes
     * entries whose file no longer exists.
     */
    private List<String> filePaths;
    private static final int REQUEST_IMAGE_CAPTURE = 12;
    private static final int THUMBNAIL_SIZE = 100;
    /**
     * Keys are absolute photo paths and values are unrotated thumbnails. Capacity is counted in
     * entries, because the default entry size of one is used.
     */
    private LruCache<String, Bitmap> bitmapLruCache;

    private ImageLoader imageLoader;
    public static final String IS_HISTORY = "isHistory";

    private boolean isHistory;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps this fragment's fields, including the paths, cache and loader, across
        // configuration changes.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        filePaths = new ArrayList<>();
        // Maximum heap divided by 8192 gives the entry capacity, e.g. a 268435456-byte heap allows
        // 32768 thumbnails.
        bitmapLruCache = new LruCache<>((int) Runtime.getRuntime().maxMemory() / 8192);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The long-pressed thumbnail becomes each item's action view, which is how
        // onContextItemSelected later reaches the view and its File tag.
        MenuItemCompat.setActionView(menu.add(0, MENU_SHOW, 0, "SHOW"), v);
        MenuItemCompat.setActionView(menu.add(0, MENU_DELETE, 1, "DELETE"), v);
    }

    public void setAndDisplayFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
        asyncLoaderMaker();
    }

    public List<String> getFilePaths() {
        return filePaths;
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SHOW:
                // The File comes from the tag that onProgressUpdate placed on the thumbnail.
                showImageIntent((File) MenuItemCompat.getActionView(item).getTag());
                break;
            case MENU_DELETE:
                LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.llPhotoView);
                View actionView = MenuItemCompat.getActionView(item);
                ll.removeView(actionView);
                File deleteFile = (File) actionView.getTag();
                if (deleteFile.exists())
                    deleteFile.delete();
                // The thumbnail name follows the same rule doInBackground uses when writing it,
                // e.g. photo.jpg becomes photo_thumb.jpg.
                String thumbFilePath = ((File) actionView.getTag()).getAbsolutePath().replace(".jpg", "_thumb.jpg");
                File thumbFile = new File(thumbFilePath);
                if (thumbFile.exists())
                    thumbFile.delete();
                // Dropping the cache entry and the path keeps memory, the list and the row in
                // step, so a later reload does not bring the photo back.
                bitmapLruCache.remove(((File) actionView.getTag()).getAbsolutePath());
                filePaths.remove(((File) actionView.getTag()).getAbsolutePath());
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.photo_view_template, null);
        // The fragment needs arguments carrying IS_HISTORY. In history mode no context menu is
        // registered, so photos cannot be deleted from here.
        isHistory = getArguments().getBoolean(IS_HISTORY);

        return v;
    }

    /**
     * Proceeds only when some activity handles ACTION_IMAGE_CAPTURE. createImageFile adds the path
     * before the camera starts, so a cancelled capture leaves a path with no file, and the next
     * loader drops that path in onPreExecute.
     */
    public void makePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                Uri photoURI = Logger.getUri(getActivity(), photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The request is started on the activity, so this fragment's onActivityResult runs
                // only if the activity passes the result on.
                getActivity().startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MyTAG", "ONACTIVITYRESULT in fragment");

        // Only a successful capture rebuilds the row, because the path was already added when the
        // file was created.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            asyncLoaderMaker();
        }
    }

    private File createImageFile() throws IOException {
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The timestamp has one-second resolution, so two captures within the same second get the
        // same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG" + timeStamp;
        File currentImage = new File(storageDir.getAbsolutePath(), imageFileName + ".jpg");
        filePaths.add(currentImage.getAbsolutePath());

        return currentImage;
    }

    private void showImageIntent(File image) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The authority is the package name plus ".provider", and a FileProvider with that
        // authority has to be declared for the URI to be built.
        Uri photoURI = FileProvider.getUriForFile(
                getActivity(),
                getActivity().getApplicationContext().getPackageName() + ".provider",
                image);
        getActivity().grantUriPermission(getActivity().getApplicationContext().getPackageName()
                + ".provider", photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(photoURI, "image/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }


    /**
     * Clearing the row and cancelling the old loader lets the new loader's child indices start at
     * zero. The first call skips this step because no loader exists yet.
     */
    private void asyncLoaderMaker() {
        if (imageLoader != null) {
            LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.llPhotoView);
            ll.removeAllViews();
            imageLoader.cancel(true);
        }

        imageLoader = new ImageLoader(filePaths);
        imageLoader.execute();
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The paths are read back only when a bundle exists; otherwise the retained field keeps
        // its list.
        if (savedInstanceState != null) {
            filePaths = savedInstanceState.getStringArrayList("paths");
            asyncLoaderMaker();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires filePaths to be an ArrayList, including any list passed to
        // setAndDisplayFilePaths.
        outState.putStringArrayList("paths", (ArrayList<String>) filePaths);
    }

    /**
     * Works in three phases. onPreExecute, on the UI thread, adds one placeholder per existing
     * file. doInBackground produces thumbnails newest first. onProgressUpdate sets each thumbnail
     * into the child at the published index.
     */
    class ImageLoader extends AsyncTask<Void, Object, Void> {

        private List<String> paths;
        private List<String> loadPaths;
        private LinearLayout ll;
        private LayoutInflater ltInflater;

        public ImageLoader(List<String> paths) {
            this.paths = paths;
            // The row and the inflater are looked up at construction, so the fragment must already
            // be attached to its activity.
            ll = (LinearLayout) getActivity().findViewById(R.id.llPhotoView);
            ltInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ListIterator<String> stringListIterator = paths.listIterator();
            while (stringListIterator.hasNext()) {
                String path = stringListIterator.next();
                File tempFile = new File(path);
                if (tempFile.exists()) {
                    ImageView tempImageView = (ImageView) ltInflater.inflate(R.layout.thumbnail, null);
                    Bitmap placeHolderBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource
                                    (getResources(), android.R.drawable.ic_menu_gallery),
                            THUMBNAIL_SIZE, THUMBNAIL_SIZE, false);
                    tempImageView.setImageBitmap(placeHolderBitmap);
                    ll.addView(tempImageView);
                } else {
                    // Removing through the iterator edits the shared list, so the fragment's
                    // filePaths loses vanished photos too.
                    stringListIterator.remove();
                }

            }
            // The copy gives the background thread a snapshot, separate from the list the UI
            // thread may still change.
            loadPaths = new ArrayList<>(paths);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap currentBitmap;

            // newest photos are loaded first
            for (int i = 0; i < loadPaths.size(); i++) {
                // Walks the positions from the end, e.g. with 3 paths, i = 0, 1, 2 gives positions
                // 2, 1, 0.
                int currentPos = loadPaths.size() - 1 - i;
                File tempFile = new File(loadPaths.get(currentPos));
                try {
                    if (!isCancelled()) {
                        String thumbFileName = tempFile.getAbsolutePath().replace(".jpg", "_thumb.jpg");
                        File thumbnailFile = new File(thumbFileName);
                        currentBitmap = bitmapLruCache.get(loadPaths.get(currentPos));
                        // Sources are tried in order: the memory cache, then the _thumb.jpg file.
                        // Otherwise the full photo is decoded, scaled to 100x100 regardless of
                        // aspect ratio, and saved as the thumbnail at JPEG quality 100.
                        if (currentBitmap == null && !thumbnailFile.exists() && tempFile.exists()) {
                            FileInputStream fis = new FileInputStream(tempFile);
                            currentBitmap = BitmapFactory.decodeStream(fis);
                            fis.close();
                            currentBitmap = Bitmap.createScaledBitmap(currentBitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE, false);
                            FileOutputStream fos = new FileOutputStream(thumbnailFile);
                            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                            bitmapLruCache.put(loadPaths.get(currentPos), currentBitmap);
                        } else if (currentBitmap == null && thumbnailFile.exists()) {
                            FileInputStream fis = new FileInputStream(thumbnailFile);
                            currentBitmap = BitmapFactory.decodeStream(fis);
                            fis.close();
                            bitmapLruCache.put(loadPaths.get(currentPos), currentBitmap);
                        }

                        if (currentBitmap != null) {
                            Matrix matrix = new Matrix();
                            // Rotation happens after caching, so the cache and the thumbnail file
                            // hold the unrotated image.
                            matrix.postRotate(90);
                            currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, false);
                            // Publishes the file, the loop counter i as the child index, and the
                            // bitmap, e.g. with 3 paths the file at position 2 goes to child 0.
                            publishProgress(tempFile, i, currentBitmap);
                        } else {
                            // A null bitmap ends the whole task, leaving any remaining
                            // placeholders as they are.
                            return null;
                        }
                    } else {
                        return null;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // Values arrive as a File, an Integer index and a Bitmap. A missing child, e.g. after
            // the row was cleared, is ignored.
            ImageView currentImageView = (ImageView) ll.getChildAt((int) values[1]);
            if (currentImageView != null) {
                currentImageView.setImageBitmap((Bitmap) values[2]);
                if (!isHistory)
                    registerForContextMenu(currentImageView);
                // Both the click handler and the context menu read the File back from this tag.
                currentImageView.setTag((File) values[0]);
                currentImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageIntent((File) v.getTag());
                    }
                });
            }
        }
    }

}
