/*
 * Creates a new Firebase email-and-password account, sends a verification email to it and opens
 * MainActivity. registerNewUser validates the fields, shows the progress bar and starts the
 * request. The completion listener handles success and a separate failure listener handles errors,
 * and between them they hide the bar again.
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

public class RegistrationActivity extends AppCompatActivity {

    private EditText emailTextView, passwordTextView;
    private Button registerButton;
    private ProgressBar progressbar;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_activity);

        // Set View
        emailTextView = findViewById(R.id.email);
        passwordTextView = findViewById(R.id.passwd);
        registerButton = findViewById(R.id.btnregister);
        progressbar = findViewById(R.id.progressbar);
        // Fetched before the click listener is attached, so registerNewUser can rely on it being
        // set.
        mAuth = FirebaseAuth.getInstance();

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                registerNewUser();
            }
        });
    }

    /**
     * Returns early on an empty email, then on an empty password, so each click produces at most
     * one validation toast and sends no request while a field is blank.
     */
    private void registerNewUser()
    {

        String email, password;
        email = emailTextView.getText().toString();
        password = passwordTextView.getText().toString();

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getApplicationContext(),
                    "Please enter email!!",
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(),
                    "Please enter password!!",
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // Shown once the fields are filled. Only the Firebase listeners below hide it.
        progressbar.setVisibility(View.VISIBLE);
        mAuth.createUserWithEmailAndPassword(email,
                password)
                .addOnCompleteListener(
                        task -> {
                            // An unsuccessful task does nothing here, because the failure listener
                            // below also receives that outcome and shows the error text.
                            if (task.isSuccessful()) {
                                Toast.makeText(getApplicationContext(),
                                        "Registration successful!",
                                        Toast.LENGTH_LONG)
                                        .show();
                                // Firebase signs in the account it has just created, so
                                // getCurrentUser refers to the new user here.
                                mAuth.getCurrentUser().sendEmailVerification();

                                progressbar.setVisibility(View.GONE);

                                Intent intent
                                        = new Intent(this,
                                        MainActivity.class);
                                startActivity(intent);
                            }

                        }).addOnFailureListener(e -> {
            // Shows Firebase's own localized reason, for example for a malformed email or an
            // address already in use, then hides the bar.
            Toast.makeText(getApplicationContext(),
                    e.getLocalizedMessage(),
                    Toast.LENGTH_LONG)
                    .show();
            progressbar.setVisibility(View.GONE);
        });
    }

}
