package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity that BaseActivity extends, as every activity of the app extends AppCompatActivity.
 */
public abstract class BaseParent extends AppCompatActivity {
}
