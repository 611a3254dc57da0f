/*
 * EditText variant that catches the Back key before the soft keyboard handles it. It hides the
 * keyboard and drops focus instead of letting Back reach the window. All four constructors forward
 * unchanged to EditText.
 */
package com.lorvevik.functions;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class MyEditText extends EditText {
    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Tests the event's own key code, so both the down and the up of a Back press land here.
        // Returning true consumes them, so the event goes no further while this field has focus.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);  //force to hide keyboard
            this.clearFocus();  //manage to change again the focus of editext to another view/edittext
            return true;
        } else return super.onKeyPreIme(keyCode, event);
    }
}
