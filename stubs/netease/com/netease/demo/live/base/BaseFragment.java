// Stand-in for the live demo module's BaseFragment (com.netease.demo.live.base): a support Fragment with
// findViewById inside its own view and a short toast.
package com.netease.demo.live.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

public class BaseFragment extends Fragment {
    protected View findViewById(int id) {
        return getView().findViewById(id);
    }

    protected void showToast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
