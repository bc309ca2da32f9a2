/*
 * Stand-in for the obfuscated support-library activity base that HomeActivity was written
 * against: it extends the real AppCompatActivity and hands each called member on to it.
 */
package android.support.v7.a;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public class b extends AppCompatActivity {
    public FragmentManager e() {
        return getSupportFragmentManager();
    }

    public void c() {
        supportInvalidateOptionsMenu();
    }
}
