/*
 * Robolectric tests of PasswordActivity. A code is typed into the fields of the sign-up, sign-in
 * or change-password layout and that layout's button is clicked. The tests then check the error
 * text, the finishing state, the result, and the code stored through AuthenticationUtil. Sign-up
 * stores the code, so tests sign up in one activity and open a fresh one to sign in or change it,
 * which then shows the sign-in layout.
 */
package com.lorvevik.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvevik.functions.authentication.PasswordActivity;
import com.lorvevik.functions.utils.AuthenticationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private static PasswordActivity open() {
        return Robolectric.buildActivity(PasswordActivity.class).setup().get();
    }

    /**
     * Fields are looked up within the given layout, so each search stays inside the form under
     * test.
     */
    private static void type(Activity activity, int layout, int field, String code) {
        ((EditText) activity.findViewById(layout).findViewById(field)).setText(code);
    }

    /**
     * Returns the text currently shown by an error or hint view in the given layout.
     */
    private static String error(Activity activity, int layout, int field) {
        return ((TextView) activity.findViewById(layout).findViewById(field)).getText().toString();
    }

    /**
     * Signs up with the code typed in both fields; the caller checks the outcome.
     */
    private static PasswordActivity signedUp(String code) {
        PasswordActivity activity = open();
        type(activity, R.id.sign_up, R.id.first_pass_edtxtv, code);
        type(activity, R.id.sign_up, R.id.confirm_pass_edtxtv, code);
        activity.findViewById(R.id.sign_up_btn).performClick();
        return activity;
    }

    @Test
    public void signUpWithMatchingCodesThenSignIn() {
        PasswordActivity signUp = signedUp("123456");
        // A matching six-digit pair finishes the activity with RESULT_OK.
        assertTrue(signUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());

        PasswordActivity signIn = open();
        // With a code stored, a new activity shows the sign-in layout.
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.sign_in).getVisibility());
        type(signIn, R.id.sign_in, R.id.current_pass_etxtv, "123456");
        signIn.findViewById(R.id.sign_in_btn).performClick();
        assertTrue(signIn.isFinishing());
        // A correct code finishes the activity with isSessionSignIn true in the result intent.
        assertTrue(shadowOf(signIn).getResultIntent().getBooleanExtra("isSessionSignIn", false));
    }

    @Test
    public void signUpRefusesShortAndMismatchedCodes() {
        PasswordActivity activity = open();
        // Five matching digits still fail, since six is the minimum.
        type(activity, R.id.sign_up, R.id.first_pass_edtxtv, "12345");
        type(activity, R.id.sign_up, R.id.confirm_pass_edtxtv, "12345");
        activity.findViewById(R.id.sign_up_btn).performClick();
        assertEquals("* The code needs at least 6 digits", error(activity, R.id.sign_up, R.id.sign_in_error));
        // Two six-digit codes that differ give the mismatch error, and after both failures no code
        // is stored.
        type(activity, R.id.sign_up, R.id.confirm_pass_edtxtv, "654321");
        type(activity, R.id.sign_up, R.id.first_pass_edtxtv, "123456");
        activity.findViewById(R.id.sign_up_btn).performClick();
        assertEquals("* The codes do not match", error(activity, R.id.sign_up, R.id.sign_in_error));
        assertFalse(AuthenticationUtil.isPasswordAlreadySet());
    }

    @Test
    public void signInShowsErrorsForWrongShortAndEmptyCodesAndTheHint() {
        // The stored code ends in 05, so the hint's last two digits can be checked apart from the
        // typed attempts.
        signedUp("123405");
        PasswordActivity activity = open();
        type(activity, R.id.sign_in, R.id.current_pass_etxtv, "654321");
        activity.findViewById(R.id.sign_in_btn).performClick();
        // A wrong six-digit code, a three-digit code and an empty field each leave the activity
        // open; the empty one clears the error text instead of showing one.
        assertEquals("* Wrong code", error(activity, R.id.sign_in, R.id.sign_in_error));
        type(activity, R.id.sign_in, R.id.current_pass_etxtv, "123");
        activity.findViewById(R.id.sign_in_btn).performClick();
        assertEquals("* The code needs at least 6 digits", error(activity, R.id.sign_in, R.id.sign_in_error));
        type(activity, R.id.sign_in, R.id.current_pass_etxtv, "");
        activity.findViewById(R.id.sign_in_btn).performClick();
        assertEquals("", error(activity, R.id.sign_in, R.id.sign_in_error));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.forget_password_txt).performClick();
        // The forgotten-code hint masks all but the last two digits: 123405 shows as ****05.
        assertEquals("****05", error(activity, R.id.sign_in, R.id.forgotten_password_txt));
    }

    @Test
    public void changePasswordNeedsTheCurrentCode() {
        signedUp("123456");
        PasswordActivity activity = open();
        activity.findViewById(R.id.change_password_txt).performClick();
        // The change link shows the change form.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.change_pass).getVisibility());
        type(activity, R.id.change_pass, R.id.current_for_change_etxtv, "111111");
        type(activity, R.id.change_pass, R.id.changed_first_pass_edtxtv, "987654");
        type(activity, R.id.change_pass, R.id.conf_changed_pass_edtxtv, "987654");
        activity.findViewById(R.id.change_pass_btn).performClick();
        // A wrong current code blocks the change, even with a valid new pair.
        assertEquals("* Wrong code", error(activity, R.id.change_pass, R.id.change_error_txt));

        type(activity, R.id.change_pass, R.id.current_for_change_etxtv, "123456");
        activity.findViewById(R.id.change_pass_btn).performClick();
        // With the right current code the activity finishes, and the stored code becomes 987654,
        // read back as an int.
        assertTrue(activity.isFinishing());
        assertEquals(987654, AuthenticationUtil.getAppPasswordInt());
    }
}
