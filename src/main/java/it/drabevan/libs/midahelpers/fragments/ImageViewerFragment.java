package it.drabevan.libs.midahelpers.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Image viewer fragment, this show the image with the ability to zoom it.
 */
public class ImageViewerFragment extends Fragment {
    // The image view
    private ImageViewTouch imgV;

    /**
     * Create the fragment using a image byte array
     * @param source image byte array
     * @return the fragments
     */
    public static Fragment createByte(byte[] source){
        // The arguments bundle survives fragment recreation, so the image bytes come back without
        // being passed again.
        Fragment frg = new ImageViewerFragment();
        Bundle b=new Bundle();
        b.putByteArray("image_byte", source);
        frg.setArguments(b);
        return frg;
    }

    /**
     * Create the fragment using the image path to show
     * @param path image path
     * @return the fragments
     */
    public static Fragment createPath(String path) {
        Fragment frg = new ImageViewerFragment();
        Bundle b=new Bundle();
        b.putString("image_path", path);
        frg.setArguments(b);
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The zoomable view is built in code with no layout, and onActivityCreated depends on it
        // already existing.
        imgV = new ImageViewTouch(getActivity(), null);
        return imgV;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        imgV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // When both keys are present the path wins. With neither key the fragment has nothing to
        // show and leaves through a back press.
        if(getArguments().containsKey("image_path")) {
            ImageLoader.getInstance().displayImage(getArguments().getString("image_path"), imgV);
        } else if(getArguments().containsKey("image_byte")) {
            byte[] image = getArguments().getByteArray("image_byte");
            // A byte array that does not decode gives a null bitmap, so the view stays empty.
            imgV.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        } else {
            getActivity().onBackPressed();
        }
    }
}
