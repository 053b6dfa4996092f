package android.support.v7.app;

/**
 * Stand-in for appcompat-v7's deprecated ActionBarActivity, which no registry serves: the same
 * activity as the AppCompatActivity stand-in.
 */
public class ActionBarActivity extends AppCompatActivity {
}
