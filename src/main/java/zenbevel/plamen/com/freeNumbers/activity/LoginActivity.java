/*
 * Signs a user in with email and password through Firebase Authentication and opens MainActivity
 * on success. A button click runs loginUserAccount, which checks the two fields, shows the
 * progress bar and hands the credentials to Firebase. The completion callback runs later, reports
 * the outcome with a toast and hides the bar.
 */
package zenbevel.plamen.com.freeNumbers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import zenbevel.plamen.com.freeNumbers.R;

public class LoginActivity extends AppCompatActivity {

    private EditText emailTextView, passwordTextView;
    private Button loginButton;
    private ProgressBar progressbar;
    /**
     * Firebase auth instance fetched in onCreate, before the click listener is attached, so
     * loginUserAccount can rely on it being set.
     */
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // View objects
        emailTextView = findViewById(R.id.email);
        passwordTextView = findViewById(R.id.password);
        loginButton = findViewById(R.id.login);
        progressbar = findViewById(R.id.progressBar);
        mAuth = FirebaseAuth.getInstance();

        loginButton.setOnClickListener(view -> loginUserAccount());

    }

    /**
     * Checks email before password, so with both fields empty only the email toast appears and no
     * request is sent. Text is passed exactly as typed: a field holding only spaces is not empty
     * to TextUtils.isEmpty and reaches Firebase.
     */
    private void loginUserAccount() {
        String email, password;
        email = emailTextView.getText().toString();
        password = passwordTextView.getText().toString();

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getApplicationContext(), "Please enter email!!", Toast.LENGTH_LONG)
                    .show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(),
                    "Please enter password!!",
                    Toast.LENGTH_LONG)
                    .show();
        } else {
            // Shown once the fields are filled; the sign-in completion callback hides it again.
            progressbar.setVisibility(View.VISIBLE);
            mAuth.signInWithEmailAndPassword(email,
                    password)
                    .addOnCompleteListener(
                            task -> {

                                // Both branches hide the progress bar, so it does not stay visible
                                // after a completed attempt, whatever the result.
                                if (task.isSuccessful()) {
                                    Toast.makeText(getApplicationContext(),
                                            "Login successful!!",
                                            Toast.LENGTH_LONG)
                                            .show();

                                    progressbar.setVisibility(View.GONE);

                                    // Inside the lambda, this is the activity, so it serves as the
                                    // Intent's context.
                                    Intent intent = new Intent(this,
                                            MainActivity.class);
                                    startActivity(intent);
                                } else {

                                    Toast.makeText(getApplicationContext(),
                                            "Login failed!!",
                                            Toast.LENGTH_LONG)
                                            .show();
                                    // hide the progress bar
                                    progressbar.setVisibility(View.GONE);
                                }
                            });
        }
    }
}
