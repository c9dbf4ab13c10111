/*
 * Static helpers for a video UI: screen density and status bar size, the current process name and
 * its suffix, relative time labels built from string resources, compact view counts, a view's
 * position on screen, two-line text splitting and a soft navigation key check. The status bar
 * height is computed once and cached in a static field for all later calls. Both screen position
 * helpers share one static array that each call overwrites before it reads one coordinate back.
 */
package com.cmcm.osvideo.sdk.utilities;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.cmcm.videome.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class CommonUtils {
  private static int statusBarHeight = -1;
  private static int[] viewLocation = new int[2];

  /**
   * Returns DENSITY_HIGH when the context is null or reading the metrics throws.
   */
  public static int getDensityDpi(Context context) {
    try {
      if (context != null) {
        return context.getResources().getDisplayMetrics().densityDpi;
      }
    } catch (Exception e) {
      return DisplayMetrics.DENSITY_HIGH;
    }
    return DisplayMetrics.DENSITY_HIGH;
  }

  public static String getProcessName() {
    InputStream is = null;
    try {
      File cmdline = new File("/proc/self/cmdline");
      is = new FileInputStream(cmdline);
      // Reads at most 256 bytes of cmdline, so a longer name is cut at that length.
      byte[] bytes = new byte[256];
      int length = is.read(bytes);
      if (length > 0) {
        // cmdline ends in a NUL byte, and trim() strips characters up to and including space, so
        // that NUL is removed.
        return new String(bytes, 0, length).trim();
      }
      return "";
    } catch (FileNotFoundException e) {
      Logger2.logError("CommonUtils", "proc/self/cmdline not found");
      return "";
    } catch (IOException e) {
      Logger2.logError("CommonUtils", "read cmdline error");
      return "";
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          // nothing
        }
      }
    }
  }

  public static String getProcessSuffix(String fullProcess) {
    // Only a name with exactly one colon gives a suffix, e.g. "app:remote" gives "remote", while
    // "app" or "a:b:c" give "".
    String[] splits = fullProcess.split(":");
    if (splits.length == 2) {
      return splits[1];
    }
    return "";
  }

  public static int getStatusBarHeight(Context context) {
    // -1 marks "not computed yet"; after the first call the cached value is returned even for a
    // different context.
    if (statusBarHeight != -1) {
      return statusBarHeight;
    }
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
    } else {
      // Falls back to 25dp rounded up, e.g. density 2.75 gives 68.75, which becomes 69 pixels.
      statusBarHeight = (int) Math.ceil(
          (context.getResources().getDisplayMetrics().density * 25));
    }
    return statusBarHeight;
  }

  public static String formatRelativeTime(Context context, long date) {
    long now = System.currentTimeMillis();
    // A future time gets an absolute date rather than a relative label.
    if (date > now) {
      return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(date));
    }
    Calendar nowCal = Calendar.getInstance();
    nowCal.setTimeInMillis(now);

    Calendar previousCal = Calendar.getInstance();
    previousCal.setTimeInMillis(date);

    // Fields are compared from year down to minute, and the first field that differs picks the
    // label and count, e.g. same day with the hour 3 higher gives time_hours with "3", whatever
    // the minutes.
    int year_diff = nowCal.get(Calendar.YEAR) - previousCal.get(Calendar.YEAR);
    if (year_diff == 0) {
      int month_diff = nowCal.get(Calendar.MONTH) - previousCal.get(Calendar.MONTH);
      if (month_diff == 0) {
        int week_diff = nowCal.get(Calendar.WEEK_OF_MONTH) - previousCal.get(Calendar.WEEK_OF_MONTH);
        if (week_diff == 0) {
          int day_diff = nowCal.get(Calendar.DATE) - previousCal.get(Calendar.DATE);
          if (day_diff == 0) {
            int hour_diff = nowCal.get(Calendar.HOUR_OF_DAY) - previousCal.get(Calendar.HOUR_OF_DAY);
            if (hour_diff == 0) {
              int minute_diff = nowCal.get(Calendar.MINUTE) - previousCal.get(Calendar.MINUTE);
              if (minute_diff == 0) {
                return context.getResources().getString(R.string.time_just_now);
              } else if (minute_diff > 0) {
                if (minute_diff - 1 == 0) {
                  return context.getResources().getString(R.string.time_one_minute);
                } else {
                  return context.getResources()
                      .getString(R.string.time_minutes, String.valueOf(minute_diff));
                }
              }
            }
            else if (hour_diff > 0) {
              if (hour_diff - 1 == 0) {
                return context.getResources().getString(R.string.time_one_hour);
              } else {
                return context.getResources()
                    .getString(R.string.time_hours, String.valueOf(hour_diff));
              }
            }
          } else if (day_diff > 0) {
            if (day_diff - 1 == 0) {
              return context.getResources().getString(R.string.time_one_day);
            } else {
              return context.getResources()
                  .getString(R.string.time_days, String.valueOf(day_diff));
            }
          }
        } else if (week_diff > 0) {
          if (week_diff - 1 == 0) {
            return context.getResources().getString(R.string.time_one_week);
          } else {
            return context.getResources()
                .getString(R.string.time_weeks, String.valueOf(week_diff));
          }
        }
      } else if (month_diff > 0) {
        if (month_diff - 1 == 0) {
          return context.getResources().getString(R.string.time_one_month);
        } else {
          return context.getResources()
              .getString(R.string.time_months, String.valueOf(month_diff));
        }
      }
    } else if (year_diff > 0) {
      if (year_diff - 1 == 0) {
        return context.getResources().getString(R.string.time_one_year);
      } else {
        return context.getResources()
            .getString(R.string.time_years, String.valueOf(year_diff));
      }
    }
    // Reached when no relative branch returned.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(date));
  }

  public static String formatCount(final int count) {
    // Above 999,000 the count is capped to a fixed label.
    if (count > 999_000) {
      return "999k+";
    } else if (count > 1000) {
      float data = count / 1000f;
      // Rounds half up to one decimal, e.g. 1250 becomes 1.25, then 1.3, giving "1.3k"; 2000 gives
      // "2.0k" and 1000 itself stays "1000".
      BigDecimal bg = new BigDecimal(data).setScale(1, BigDecimal.ROUND_HALF_UP);
      return bg.floatValue() + "k";
    } else {
      return String.valueOf(count);
    }
  }

  public static int getViewScreenY(View view) {
    if (view == null) {
      return 0;
    }
    // Fills the shared array, so the index read right after is only valid until the next call.
    view.getLocationOnScreen(viewLocation);
    return viewLocation[1];
  }

  public static int getViewScreenX(View view) {
    if (view == null) {
      return 0;
    }
    view.getLocationOnScreen(viewLocation);
    return viewLocation[0];
  }

  /**
   * Returns two elements, where a null second element means the text stays on one line; the space
   * chosen as the split point is dropped.
   */
  public static String[] splitTextInTwo(String text) {
    String[] result;
    if (TextUtils.isEmpty(text)) {
      result = new String[]{null, null};
      return result;
    }

    int len = text.length();
    // Ten characters or fewer are never split.
    if (len <= 10) {
      result = new String[]{text, null};
      return result;
    }

    // split at the middle char when it is a space
    if (text.charAt(len / 2) == ' ') {
      result = new String[]{text.substring(0, len / 2), text.substring(len / 2 + 1)};
      return result;
    }

    // Find the nearest space after the middle
    int nextBack = -1;
    for (int i = len / 2 + 1; i < len; i++) {
      if (text.charAt(i) == ' ') {
        nextBack = i;
        break;
      }
    }
    // No space after the middle makes the end of the text the candidate.
    if (nextBack == -1) {
      nextBack = len;
    }

    // Find the nearest space before the middle
    int previousBack = -1;
    // Stops before index 0, so a leading space is never chosen and the candidate falls back to 0.
    for (int i = len / 2; i > 0; i--) {
      if (text.charAt(i) == ' ') {
        previousBack = i;
        break;
      }
    }
    if (previousBack == -1) {
      previousBack = 0;
    }

    // Takes the closer space, keeping the one before the middle on a tie, e.g. "hello wonderful"
    // (length 15, middle 7) has a space at 5 and none after, so it splits into "hello" and
    // "wonderful".
    if (len / 2 - previousBack > nextBack - len / 2) {
      previousBack = nextBack;
    }

    // A candidate at either end means no usable space, so the text stays whole.
    if (previousBack == 0 || previousBack == len) {
      result = new String[]{text, null};
      return result;
    }

    result = new String[]{
        text.substring(0, previousBack), text.substring(previousBack + 1)
    };
    return result;
  }

  public static boolean hasSoftNavigationKeys() {
    boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

    // For models whose name contains that string the test is reversed and requires both keys to be
    // reported.
    if (Build.MODEL.contains("AQ4501")) {
      return hasBackKey && hasHomeKey;
    } else {
      // Otherwise soft keys are assumed when either hardware key is missing.
      return !hasBackKey || !hasHomeKey;
    }
  }
}
