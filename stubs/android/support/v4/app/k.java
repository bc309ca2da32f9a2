/*
 * Stand-in for the obfuscated support-library Fragment base that the fragments were written
 * against: it extends the real support Fragment and hands each called member on to it.
 */
package android.support.v4.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class k extends Fragment {
    public final FragmentActivity g() {
        return getActivity();
    }

    public final Resources h() {
        return getResources();
    }

    public final CharSequence a(int resId) {
        return getText(resId);
    }

    public final String b(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    /** onCreateView under its obfuscated name. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onActivityCreated under its obfuscated name. */
    public void d(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        d(savedInstanceState);
    }

    /** onDestroy under its obfuscated name. */
    public void q() {
        super.onDestroy();
    }

    @Override
    public final void onDestroy() {
        q();
    }
}
