/*
 * Shows one intro page made of a title, a description and an image, each passed as a resource id
 * in the newInstance arguments. onCreate reads the ids, and onCreateView applies them after
 * ButterKnife binds the three views. A posted check then flattens a description that wraps past
 * two lines. The host context must implement the empty OnFragmentInteractionListener, which is
 * held only between attach and detach.
 */
package com.prirara.chat.sms.presentation.intro;

import com.prirara.chat.sms.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

public class IntroFragment extends Fragment {

    @BindView(R.id.title_text)
    TextView mTitleText;
    @BindView(R.id.desc_text)
    TextView mDescText;
    @BindView(R.id.image_view)
    ImageView mImageView;

    private int titleRes;
    private int descRes;
    private int imageRes;

    private OnFragmentInteractionListener listener;

    /**
     * Runs after layout so getLineCount is known. With more than two lines, the resource text is
     * reloaded with each newline replaced by a space so it can reflow. Exceptions, such as
     * getString on a detached fragment, are ignored.
     */
    private void replaceDescNewlines() {
        try {
            if (mDescText.getLineCount() > 2) {
                String desc = getString(descRes);
                desc = desc.replaceAll("\\n", " ");
                mDescText.setText(desc);
            }
        } catch (Exception e) {}
    }

    /**
     * The keys title, desc and img must match the ones onCreate reads.
     */
    public static IntroFragment newInstance(int titleResId, int descResId, int imageResId) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleResId);
        args.putInt("desc", descResId);
        args.putInt("img", imageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the interface fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, all three ids stay 0.
        if (getArguments() != null) {
            titleRes = getArguments().getInt("title");
            descRes = getArguments().getInt("desc");
            imageRes = getArguments().getInt("img");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        ButterKnife.bind(this, view);
        mTitleText.setText(titleRes);
        mDescText.setText(descRes);
        mDescText.post(() -> {
            replaceDescNewlines();
        });
        mImageView.setImageResource(imageRes);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }

}
