/*
 * Gates the app behind a numeric password of at least six characters, using three panels inside
 * one layout: sign-up, sign-in and change password. onCreate finds every widget and wires the
 * click listeners. It then opens sign-in when AuthenticationUtil reports a stored password, and
 * sign-up otherwise. The flow methods, always called with KEY_SHOW, show one panel and hide the
 * other two, while isChangeScreen tells onBackPressed whether to return to sign-in or finish. A
 * successful sign-up, change or sign-in writes its state through AuthenticationUtil and finishes
 * with RESULT_OK plus the isFromSignIN and isSessionSignIn extras.
 */
package com.lorvevik.functions.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvevik.functions.R;
import com.lorvevik.functions.utils.AuthenticationUtil;

import java.util.Locale;

public class PasswordActivity extends AppCompatActivity {

    private EditText signInEtxt;
    private EditText signUpEtxt, signUpConfirmEtxt;
    private TextView signUpError, signInError;
    private TextView changedFirstEdtxt, changeErrorTxtv, changedConfirmEdtxt, changeCurrentEdtxt;
    private TextView forgetPasswordTxtV;
    private TextView passwordChangeTxtv, passwordHintTxtv;
    private ConstraintLayout signUpConstLayout, signInConstLayout, changePassConstLayout;
    private ConstraintLayout parentConstraintLayout;
    /**
     * Passed to every flow call. Nothing here reassigns it, so each call shows its own panel and
     * hides the rest.
     */
    private boolean KEY_SHOW = true;
    /**
     * True only while the change-password panel is up. onBackPressed reads it to go back to
     * sign-in instead of finishing.
     */
    private boolean isChangeScreen;
    /**
     * True when the screen opened on sign-up. onBackPressed sends it back as the isFromSignIN
     * extra.
     */
    private boolean isSignUpScreen;
    private boolean isAlreadySavedPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives this screen no enter animation and plays close_settings as the exit animation of
        // the screen being left.
        overridePendingTransition(0, R.anim.close_settings);
        setContentView(R.layout.activity_password);


        parentConstraintLayout = findViewById(R.id.parent_password_layout);
        // Attaches keyboard-hiding touch listeners to every non-EditText view in the tree, so
        // tapping outside a field closes the keyboard.
        setupUI(findViewById(R.id.parent_password_layout));



        //initialize the internal Layouts
        signInConstLayout = findViewById(R.id.sign_in);
        signUpConstLayout = findViewById(R.id.sign_up);
        changePassConstLayout = findViewById(R.id.change_pass);

        //initialize the sign up widgets
        Button signUpBtn = signUpConstLayout.findViewById(R.id.sign_up_btn);
        signUpEtxt = signUpConstLayout.findViewById(R.id.first_pass_edtxtv);

        // Focuses the sign-up field and asks for the keyboard to be visible when the window opens.
        // On the sign-in path below, focus moves to the sign-in field instead.
        signUpEtxt.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        signUpConfirmEtxt = signUpConstLayout.findViewById(R.id.confirm_pass_edtxtv);
        // Lookups are scoped to each panel, so the id sign_in_error yields the sign-up panel's
        // error view here and the sign-in panel's view below.
        signUpError = signUpConstLayout.findViewById(R.id.sign_in_error);
        signUpBtn.setOnClickListener(signUpBtnClickListener);

        //initialize the sign in widgets
        Button signInBtn = signInConstLayout.findViewById(R.id.sign_in_btn);
        signInBtn.setOnClickListener(signInBtnClickListener);
        signInEtxt = signInConstLayout.findViewById(R.id.current_pass_etxtv);
        signInError = signInConstLayout.findViewById(R.id.sign_in_error);
        forgetPasswordTxtV = signInConstLayout.findViewById(R.id.forget_password_txt);
        forgetPasswordTxtV.setOnClickListener(forgetPasswordClickListener);
        passwordHintTxtv = signInConstLayout.findViewById(R.id.forgotten_password_txt);
        passwordHintTxtv.setVisibility(View.INVISIBLE);
        passwordChangeTxtv = signInConstLayout.findViewById(R.id.change_password_txt);
        passwordChangeTxtv.setOnClickListener(passwordChangeClickListener);

        //initialize the change password widgets
        Button changeBackBtn = changePassConstLayout.findViewById(R.id.ic_back);
        changeBackBtn.setOnClickListener(backBtnClickListener);
        changeCurrentEdtxt = changePassConstLayout.findViewById(R.id.current_for_change_etxtv);
        changedFirstEdtxt = changePassConstLayout.findViewById(R.id.changed_first_pass_edtxtv);
        changedConfirmEdtxt = changePassConstLayout.findViewById(R.id.conf_changed_pass_edtxtv);
        changeErrorTxtv = changePassConstLayout.findViewById(R.id.change_error_txt);
        final Button changeBtn = changePassConstLayout.findViewById(R.id.change_pass_btn);
        changeBtn.setOnClickListener(changePassBtnClickListener);

        //check if password is saved  before
        isAlreadySavedPassword = AuthenticationUtil.isPasswordAlreadySet();


        //underline the change password and hint texts
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.change_password));
        // The span covers the whole string, from 0 to its length.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        passwordChangeTxtv.setText(spannableString);
        SpannableString spannableContent=new SpannableString(getResources().getString(R.string.hint));
        spannableContent.setSpan(new UnderlineSpan(),0,spannableContent.length(),0);
        forgetPasswordTxtV.setText(spannableContent);

        //if a password is already saved, show sign in, otherwise sign up
        if (isAlreadySavedPassword) {
            isSignUpScreen = false;
            signInEtxt.requestFocus();
            // Lock mode is switched on only on this path, when a password already exists.
            AuthenticationUtil.setLockModeAvailable(true);
            flowSignInLayout(KEY_SHOW);
        } else {
            flowSignUpLayout(KEY_SHOW);
            isSignUpScreen = true;
        }

    }


    @Override
    public void onBackPressed() {
        // The result is set before branching. On the change panel it stays RESULT_OK with
        // isFromSignIN. The else branch replaces it with RESULT_CANCELED before finishing.
        setResult(RESULT_OK,getIntent().putExtra("isFromSignIN",isSignUpScreen));
        if (isChangeScreen == true) {
            flowSignInLayout(KEY_SHOW);

        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void flowSignUpLayout(boolean shouldShow) {
        // Called only with true, so sign-up is shown and both other panels are hidden.
        signUpConstLayout.setVisibility(shouldShow == true ? View.VISIBLE : View.GONE);
        signInConstLayout.setVisibility(shouldShow == false ? View.VISIBLE : View.GONE);
        changePassConstLayout.setVisibility(shouldShow == false ? View.VISIBLE : View.GONE);
    }

    private void flowSignInLayout(boolean shouldShow) {
        // Also clears isChangeScreen, so the next Back press finishes the activity.
        isChangeScreen = false;
        signInConstLayout.setVisibility(shouldShow == true ? View.VISIBLE : View.GONE);
        signUpConstLayout.setVisibility(shouldShow == false ? View.VISIBLE : View.GONE);
        changePassConstLayout.setVisibility(shouldShow == false ? View.VISIBLE : View.GONE);
    }

    private void flowChangePassLayout(boolean shouldShow) {
        changePassConstLayout.setVisibility(shouldShow == true ? View.VISIBLE : View.GONE);
        signUpConstLayout.setVisibility(shouldShow == false ? View.VISIBLE : View.GONE);
        signInConstLayout.setVisibility(shouldShow == false ? View.VISIBLE : View.GONE);
    }


    private View.OnClickListener signUpBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks run in order: both fields filled, both at least six characters, then equal as
            // integers. For example, 123456 twice saves 123456, 123456 then 654321 shows
            // not_match_password, and 12345 shows short_password.
            if (!TextUtils.isEmpty(signUpEtxt.getText()) && !TextUtils.isEmpty(signUpConfirmEtxt.getText())) {
                String firstTxt = signUpEtxt.getText().toString();
                String secondTxt = signUpConfirmEtxt.getText().toString();
                if (checkForCorrectUserType(firstTxt, secondTxt)) {
                    // The comparison and the saved value use the parsed int, not the typed text.
                    int firstIntEntry = Integer.parseInt(firstTxt);
                    int secondIntEntry = Integer.parseInt(secondTxt);
                    if (firstIntEntry == secondIntEntry) {
                        saveAppPasswordAndFinish(firstIntEntry);
                    } else {
                        showErrorText(2, getResources().getString(R.string.not_match_password));
                    }
                } else {
                    showErrorText(2, getResources().getString(R.string.short_password));
                }
            } else {
                // Each empty field gets a red hint, and the error line is shown with empty text.
                if (TextUtils.isEmpty(signUpEtxt.getText())) {
                    signUpEtxt.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.redMain));
                }
                if (TextUtils.isEmpty(signUpConfirmEtxt.getText())) {
                    signUpConfirmEtxt.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.redMain));
                }
                showErrorText(2, null);
            }


        }
    };

    private View.OnClickListener signInBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(signInEtxt.getText().toString())) {
                String passwordEnterWord = signInEtxt.getText().toString();
                // Length is checked before parsing. The typed value is then compared as an int
                // with the stored password.
                if (passwordEnterWord.length() >= 6) {
                    if (AuthenticationUtil.getAppPasswordInt() == Integer.parseInt(passwordEnterWord)) {
                        //take him to the next scene
                        signInError.setVisibility(View.INVISIBLE);
                        signInAndFinish();
                    } else {
                        showErrorText(1, getResources().getString(R.string.wrong_password));
                    }
                } else {
                    showErrorText(1, getResources().getString(R.string.short_password));
                }
            } else {
                if (TextUtils.isEmpty(signInEtxt.getText())) {
                    signInEtxt.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.redMain));
                }


                    showErrorText(1, null);



            }

        }
    };

    private View.OnClickListener forgetPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //show the hidden
            passwordHintTxtv.setText(getPasswordHint());
            passwordHintTxtv.setVisibility(View.VISIBLE);

        }
    };

    private View.OnClickListener backBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            flowSignInLayout(KEY_SHOW);
            // flowSignInLayout has already cleared this flag, so the line leaves the state
            // unchanged.
            isChangeScreen = false;
        }
    };

    private View.OnClickListener passwordChangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            flowChangePassLayout(KEY_SHOW);
            // Set after switching panels so that onBackPressed returns to sign-in rather than
            // finishing.
            isChangeScreen = true;
        }
    };

    private View.OnClickListener changePassBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CharSequence currentPass = changeCurrentEdtxt.getText();
            CharSequence changedFirstPass = changedFirstEdtxt.getText();
            CharSequence changedConfirmPass = changedConfirmEdtxt.getText();
            // Arguments are passed in the order current, new, confirm, which is the order
            // tryToChangePassword expects.
            tryToChangePassword(currentPass, changedFirstPass, changedConfirmPass);


        }
    };

    private void tryToChangePassword(CharSequence current, CharSequence changedFirst, CharSequence changedConfirm) {
        // Checks run in order: all three filled, each at least six characters, current equal to
        // the stored int, then new equal to confirm. Only when all four pass is the new password
        // saved and the activity finished.
        if (checkForCorrectUserTypes(current, changedFirst, changedConfirm)) //all three entries are filled
        {
            if (checkForCorrectUserType(current.toString(), changedFirst.toString(), changedConfirm.toString())) //user enters the correct type
            { //check if entry correspond to valid password
                // Both sides are ints, so the current entry must parse to exactly the stored
                // number.
                if (AuthenticationUtil.getAppPasswordInt() == Integer.parseInt(current.toString())) {
                    if (Integer.parseInt(changedFirst.toString()) == Integer.parseInt(changedConfirm.toString())) //both of the changed passwords are equivalent
                    {
                        saveAppPasswordAndFinish(Integer.parseInt(changedFirst.toString()));
                    } else {
                        /*not equal , show error*/
                        showErrorText(3, getResources().getString(R.string.not_match_password));

                    }
                } else {
                    showErrorText(3, getResources().getString(R.string.wrong_password));
                }

            } else {
                if (TextUtils.isEmpty(changeCurrentEdtxt.getText())) {
                    changeCurrentEdtxt.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.redMain));
                }
                if (TextUtils.isEmpty(changedFirstEdtxt.getText())) {
                    changedFirstEdtxt.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.redMain));
                }
                if (TextUtils.isEmpty(changedConfirmEdtxt.getText())) {
                    changedConfirmEdtxt.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.redMain));
                }
                // Reached when any entry is shorter than six characters.
                showErrorText(3, getResources().getString(R.string.short_password));
            }
        } else {
            // At least one entry is empty. Empty fields are marked with a red hint and the error
            // line is shown with no message.
            if (TextUtils.isEmpty(changeCurrentEdtxt.getText())) {
                changeCurrentEdtxt.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.redMain));
            }
            if (TextUtils.isEmpty(changedFirstEdtxt.getText())) {
                changedFirstEdtxt.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.redMain));
            }
            if (TextUtils.isEmpty(changedConfirmEdtxt.getText())) {
                changedConfirmEdtxt.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.redMain));
            }
            showErrorText(3, null);

        }

    }

    private String getPasswordHint() {
        // Keeps the last two digits, zero-padded. For example, 123456 % 100 = 56 gives "****56",
        // and 100007 gives "****07". Locale.US keeps the digits in ASCII form.
        return String.format(Locale.US, "****%02d", AuthenticationUtil.getAppPasswordInt() % 100);

    }

    /**
     * action selects the panel: 1 is sign-in, 2 is sign-up, 3 is change password. A null message
     * clears the text but still makes the error view visible; any other message gets a "* "
     * prefix. Other action values do nothing.
     */
    private void showErrorText(int action, String errorMsg) {
        if (action == 1) {
            if (errorMsg == null) {
                signInError.setText("");
            } else {
                signInError.setText("* " + errorMsg);
            }
            signInError.setVisibility(View.VISIBLE);
        } else if (action == 2) {
            if (errorMsg == null) {
                signUpError.setText("");

            } else
                signUpError.setText("* " + errorMsg);
            signUpError.setVisibility(View.VISIBLE);

        } else if (action == 3) {
            if (errorMsg == null) {
                changeErrorTxtv.setText("");

            } else changeErrorTxtv.setText("* " + errorMsg);
            changeErrorTxtv.setVisibility(View.VISIBLE);
        }

    }

    private void signInAndFinish() {
        // Marks the session as signed in, then reports RESULT_OK with isFromSignIN false and
        // isSessionSignIn true to the caller.
        AuthenticationUtil.setSignIn(true);
        //sign in successful
        Intent intent = getIntent();
        intent.putExtra("isFromSignIN", false);
        intent.putExtra("isSessionSignIn", true);
        setResult(RESULT_OK, intent);
        finish();
        // Runs after finish() so that the closing transition uses close_settings for both sides.
        overridePendingTransition(R.anim.close_settings, R.anim.close_settings);

    }

    /**
     * Returns true when either string is empty, so callers test emptiness first. Otherwise it
     * returns true only if both are at least six characters long. For example, ("123456", "12345")
     * gives false.
     */
    private boolean checkForCorrectUserType(String firstString, String secondString) {
        if (TextUtils.isEmpty(firstString) || TextUtils.isEmpty(secondString)) {

            return true;
        } else {
            if (firstString.length() < 6 || secondString.length() < 6) {
                return false;
            } else return true;

        }
    }

    /**
     * True only when all three entries are non-empty.
     */
    private boolean checkForCorrectUserTypes(CharSequence currentPass, CharSequence changedFirstPass, CharSequence changedSecondPass) {
        if (TextUtils.isEmpty(currentPass.toString())) {
            return false;
        }
        if (TextUtils.isEmpty(changedFirstPass.toString())) {
            return false;
        }
        if (TextUtils.isEmpty(changedSecondPass.toString())) {
            return false;
        }
        return true;
    }

    /**
     * Applies the two-argument rule to three strings: any empty string gives true, otherwise any
     * string shorter than six gives false.
     */
    private boolean checkForCorrectUserType(String current, String changedFirst, String changedConfirm) {
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(changedFirst) || TextUtils.isEmpty(changedConfirm)) {
            return true;
        } else {
            if (current.length() < 6 || changedFirst.length() < 6 || changedConfirm.length() < 6)
                return false;
            else return true;
        }
    }

    private void saveAppPasswordAndFinish(int newPassword) {
        // Stores the int and sets the flag that onCreate reads to choose sign-in over sign-up.
        AuthenticationUtil.setAppPasswordInt(newPassword);
        AuthenticationUtil.passwordAlreadySet(true);
        // Returns the same extras as signInAndFinish, but without calling setSignIn or setting an
        // exit animation.
        Intent intent = getIntent();
        intent.putExtra("isFromSignIN", false);
        intent.putExtra("isSessionSignIn", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Walks the view tree depth-first. Every view that is not an EditText gets a listener that
     * hides the keyboard, and every ViewGroup recurses into its children, so text fields keep
     * their normal touch handling.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(PasswordActivity.this);
                    // Returning false leaves the touch unconsumed, so clicks and other handlers on
                    // the view still run.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (currentFocus == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(
                currentFocus.getWindowToken(), 0);
    }
}
