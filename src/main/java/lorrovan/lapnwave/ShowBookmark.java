package lorrovan.lapnwave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A bookmarked test's solutions, shown as Solution shows them, for the signed-in email that the
 * bookmarks are listed under.
 */
public class ShowBookmark extends Solution {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookmark.setVisibility(View.GONE);
    }

    @Override
    String userKey(Intent in) {
        return getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("email_address", " ");
    }
}
