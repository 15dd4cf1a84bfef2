/*
 * An activity that attaches the shared Passwordservice instance to itself with the flag true, then
 * finishes at once.
 */
package g.app.gl.locker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class ForFinger extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Passwordservice.Companion.getInstance().attach(this, true);
        finish();
    }
}
