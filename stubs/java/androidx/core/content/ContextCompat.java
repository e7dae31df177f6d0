// Stand-in (stubs/) for androidx.core's ContextCompat, which no registry here serves: hands on to the framework.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
  public static int checkSelfPermission(Context context, String permission) {
    return context.checkSelfPermission(permission);
  }
}
