/*
 * Static helpers for the app's screens, with no shared state: a locale fallback for a context,
 * error and warning dialogs, locale-tolerant number parsing, min/max/average over chart data,
 * conversion and merging of chart data lists, theme attribute lookup, percentage-change text, and
 * a fallback view for when a web view can't be shown. The dialog overloads resolve string
 * resources and default buttons, then pass down to one full-argument String version that builds
 * and shows the dialog. getStat filters its input and hands the rest to getStatImpl. Every method
 * takes the Context or Activity it needs as an argument.
 */
package com.pelromex.babytracker_android.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.LocaleList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartViewBarDataInterface;
import com.pelromex.babytracker_android.data_objects.ChartViewBarDataObject;
import com.pelromex.babytracker_android.data_objects.ChartViewDataInterface;
import com.pelromex.babytracker_android.data_objects.ChartViewDataObject;
import com.pelromex.babytracker_android.data_objects.StatData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Utility {
    /**
     * Returns the given context unchanged when its configuration lists at least one locale;
     * otherwise copies the configuration, sets the JVM default locale on the copy and returns a
     * new context built from it. A null context gives null.
     */
    public static Context ensureLocale(Context context) {
        if(context == null) return null;
        Locale myLocale = null;
        LocaleList localeList = context.getResources().getConfiguration().getLocales();
        if (!localeList.isEmpty()) {
            myLocale = localeList.get(0);
        }
        if(myLocale == null) {
            Configuration conf = new Configuration(context.getResources().getConfiguration());
            conf.setLocale(Locale.getDefault());
            return context.createConfigurationContext(conf);
        }
        return context;
    }
    /**
     * Each overload turns resource ids into strings through the activity and passes down toward
     * the five-argument form. A null activity returns early at every level, so no dialog is shown.
     */
    static public void showErrorAlert(@NonNull final Activity c, int title, int msg) {
        if(c == null) return;
        showErrorAlert(c, c.getString(title), c.getString(msg));
    }
    static public void showErrorAlert(@NonNull final Activity c, int msg) {
        if(c == null) return;
        showErrorAlert(c, c.getString(R.string.Error), c.getString(msg));
    }
    static public void showErrorAlert(@NonNull final Activity c, @NonNull final String msg) {
        if(c == null) return;
        showErrorAlert(c, c.getString(R.string.Error), msg);
    }
    /**
     * The default button uses the OK string with a listener that does nothing, so tapping it only
     * dismisses the dialog.
     */
    static public void showErrorAlert(@NonNull final Activity c, @NonNull final String title, @NonNull final String msg) {
        if(c == null) return;
        showErrorAlert(c, title, msg, c.getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
    }
    static public void showErrorAlert(@NonNull final Activity c, @NonNull final String title, @NonNull final String msg, @NonNull final String okButton, @NonNull final DialogInterface.OnClickListener okButtonListener) {
        if(c == null) return;
        // The dialog is cancelable, so back or an outside tap also dismisses it; a newline is
        // added after the message for spacing.
        AlertDialog alert = new AlertDialog.Builder(c)
                .setCancelable(true)
                .setMessage(msg + "\n")
                .setTitle(title)
                .setPositiveButton(okButton, okButtonListener)
                .create();
        alert.show();
        // After show() the window is made full width, content height and centred.
        WindowManager.LayoutParams windowAttributes = alert.getWindow().getAttributes();
        windowAttributes.gravity = Gravity.CENTER;
        windowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(windowAttributes);
    }

    /**
     * Warning overloads default the title to Warning, the buttons to OK and Cancel, and, where
     * none is passed, the negative listener to a no-op. All of them end in the seven-argument
     * String form.
     */
    static public void showWarringAlert(@NonNull final Activity c, int msg, @NonNull final DialogInterface.OnClickListener onPositiveClick) {
        if(c == null) return;
        showWarringAlert(c, c.getString(R.string.Warning), c.getString(msg), c.getString(R.string.OK), c.getString(R.string.Cancel), onPositiveClick, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
    }
    static public void showWarringAlert(@NonNull final Activity c, final String msg, @NonNull final DialogInterface.OnClickListener onPositiveClick) {
        if(c == null) return;
        showWarringAlert(c, c.getString(R.string.Warning), msg, c.getString(R.string.OK), c.getString(R.string.Cancel), onPositiveClick, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
    }
    static public void showWarringAlert(@NonNull final Activity c, final String msg, @NonNull final DialogInterface.OnClickListener onPositiveClick, @NonNull final DialogInterface.OnClickListener onNegativeClick) {
        if(c == null) return;
        showWarringAlert(c, c.getString(R.string.Warning), msg, c.getString(R.string.OK), c.getString(R.string.Cancel), onPositiveClick, onNegativeClick);
    }
    static public void showWarringAlert(@NonNull final Activity c, int msg, @NonNull final DialogInterface.OnClickListener onPositiveClick, @NonNull final DialogInterface.OnClickListener onNegativeClick) {
        if(c == null) return;
        showWarringAlert(c, c.getString(R.string.Warning), c.getString(msg), c.getString(R.string.OK), c.getString(R.string.Cancel), onPositiveClick, onNegativeClick);
    }
    static public void showWarringAlert(@NonNull final Activity c, int title, int msg, final int labelPositive, final int labelNegative, @NonNull final DialogInterface.OnClickListener onPositiveClick, @NonNull final DialogInterface.OnClickListener onNegativeClick) {
        if(c == null) return;
        showWarringAlert(c, c.getString(title), c.getString(msg), c.getString(labelPositive), c.getString(labelNegative), onPositiveClick, onNegativeClick);
    }

    /**
     * Works like the full showErrorAlert but adds a negative button and puts two newlines after
     * the message.
     */
    static public void showWarringAlert(@NonNull final Activity c, final String title, final String msg, final String labelPositive, final String labelNegative, @NonNull final DialogInterface.OnClickListener onPositiveClick, @NonNull final DialogInterface.OnClickListener onNegativeClick) {
        if(c == null) return;
        AlertDialog alert = new AlertDialog.Builder(c)
                .setCancelable(true)
                .setMessage(msg + "\n\n")
                .setTitle(title)
                .setPositiveButton(labelPositive, onPositiveClick)
                .setNegativeButton(labelNegative, onNegativeClick)
                .create();
        alert.show();
        WindowManager.LayoutParams windowAttributes = alert.getWindow().getAttributes();
        windowAttributes.gravity = Gravity.CENTER;
        windowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(windowAttributes);
    }

    /**
     * Parses with the default locale's symbols after the separator rewrite below. In a dot locale
     * "12,5" becomes "12.5" and gives 12.5, while "1,234" matches the grouping pattern, stays as
     * it is and parses with grouping to 1234. Null or empty text gives 0.
     */
    static public float getFloatFromText(String text) {
        float value = 0;
        DecimalFormat df = new DecimalFormat();
        if(text != null && text.length() > 0) {
            DecimalFormatSymbols custom = df.getDecimalFormatSymbols();
            char decimalSymbol = custom.getDecimalSeparator();
            // With a comma locale, any '.' is taken as a mistyped decimal point, so "1.5" parses
            // as 1,5; a '.' meant as a grouping mark is lost. Likewise with a dot locale "1,5"
            // parses as 1.5, while grouped text such as "1,234" is left as it is.
            if (decimalSymbol == ',' && text.indexOf('.') >= 0) {   // invalid decimal symbol
                text = text.replace('.', ',');
            } else if (decimalSymbol == '.' && text.indexOf(',') >= 0 && text.indexOf('.') < 0 && !text.matches("[1-9]\\d{0,2}(,\\d{3})+")) {
                text = text.replace(',', '.');
            }

            try {
                // DecimalFormat.parse reads the longest leading number and ignores any text after
                // it, so "12abc" gives 12. It throws only when no number starts the text.
                value = df.parse(text).floatValue();
            } catch(Exception ex) {
                // retry with the decimal and grouping separators swapped
                if (decimalSymbol == ',') {
                    // The swapped symbols go on a fresh DecimalFormat for a second attempt, so
                    // text written with the other convention can still parse.
                    custom.setDecimalSeparator('.');
                    custom.setGroupingSeparator(',');
                } else {
                    custom.setDecimalSeparator(',');
                    custom.setGroupingSeparator('.');
                }
                df = new DecimalFormat();
                df.setDecimalFormatSymbols(custom);

                try {
                    value = df.parse(text).floatValue();
                } catch (Exception ex2) {
                    // unparseable text yields 0
                }
            }
        }
        return value;
    }
    /**
     * Uses the default of ignoring zero values.
     */
    static public StatData getStat(ArrayList<? extends ChartViewDataInterface> allData, Context context) {
        return getStat(allData, true, context);
    }
    /**
     * With ignoreZero, values whose magnitude is 1e-8 or less are dropped first, and an all-zero
     * list gives an empty StatData. Example: values 0, 2, 4 average 3 with ignoreZero and 2
     * without.
     */
    static public StatData getStat(ArrayList<? extends  ChartViewDataInterface> allData, Boolean ignoreZero, Context context) {
        if(allData == null || allData.size() == 0) return new StatData();
        ArrayList<ChartViewDataInterface> newData = new ArrayList<>();
        for (ChartViewDataInterface data: allData) {
            if (ignoreZero) {
                if (Math.abs(data.getStatData(context)) > 1e-8) {
                    newData.add(data);
                }
            } else {
                newData.add(data);
            }
        }
        return getStatImpl(newData, context);
    }

    /**
     * One pass tracks the largest and smallest value and the sum, then divides the sum by the
     * count. getStatData is called again for each element here.
     */
    static private StatData getStatImpl(ArrayList<? extends ChartViewDataInterface> newData, Context context){
        if(newData == null || newData.size() == 0) return new StatData();

        StatData stat = new StatData();
        float mMax = Float.MIN_VALUE;
        float mMin = Float.MAX_VALUE;
        float mAverage = 0;
        for (ChartViewDataInterface data : newData) {
            float y = data.getStatData(context);
            if (y > mMax) {
                mMax = y;
            }
            if (y < mMin) {
                mMin = y;
            }
            mAverage += y;
        }
        mAverage /= newData.size();
        stat.max = mMax;
        stat.min = mMin;
        stat.average = mAverage;
        return stat;
    }

    /**
     * Wraps each element in a new ChartViewDataObject built from it and keeps the input order. The
     * input list itself is not modified.
     */
    static public ArrayList<ChartViewDataObject> cloneLineViewData(ArrayList<? extends ChartViewDataInterface> original, Context context) {
        ArrayList<ChartViewDataObject> data = new ArrayList<>();
        for (ChartViewDataInterface obj: original) {
            data.add(new ChartViewDataObject(obj, context));
        }
        return data;
    }
    static public ArrayList<ChartViewBarDataObject> cloneBarViewData(ArrayList<? extends ChartViewBarDataInterface> original, Context context) {
        ArrayList<ChartViewBarDataObject> data = new ArrayList<>();
        for (ChartViewBarDataInterface obj: original) {
            data.add(new ChartViewBarDataObject(obj, context));
        }
        return data;

    }
    /**
     * Takes any List of line data and converts each element with ChartViewBarDataObject's
     * constructor, keeping the order.
     */
    static public ArrayList<ChartViewBarDataObject> makeBarViewData(java.util.List<? extends ChartViewDataInterface> original, Context context) {
        ArrayList<ChartViewBarDataObject> data = new ArrayList<>();
        for (ChartViewDataInterface obj: original) {
            ChartViewBarDataObject objNew = new ChartViewBarDataObject(obj, context);
            data.add(objNew);
        }
        return data;
    }

    /**
     * Builds fresh bar objects that carry only the day and the start and end values of each input
     * element.
     */
    static public ArrayList<ChartViewBarDataObject> makeBarViewDataWithStartEnd(ArrayList<? extends ChartViewBarDataInterface> original, Context context) {
        ArrayList<ChartViewBarDataObject> data = new ArrayList<>();
        for (ChartViewBarDataInterface obj: original) {
            ChartViewBarDataObject objNew = new ChartViewBarDataObject(context);
            objNew.setDay(obj.getDay());
            objNew.setStartData(obj.getStartData(context));
            objNew.setEndData(obj.getEndData(context));
            data.add(objNew);
        }
        return data;
    }
    /**
     * For each bar in toView, finds the entry in additionalData on the same calendar day and
     * stacks the values: the new start is the old start plus the found start and end, and the new
     * end is the new start plus the old end. Example: start 2, end 3, found 1 and 1 gives start 4
     * and end 7. toView's objects are changed in place and returned in a new list; bars with no
     * match pass through unchanged.
     */
    static public ArrayList<ChartViewBarDataObject> mergeBarViewData(ArrayList<ChartViewBarDataObject> toView, ArrayList<ChartViewBarDataObject> additionalData, Context context) {
        ArrayList<ChartViewBarDataObject> retObj = new ArrayList<>();
        for (ChartViewBarDataObject obj: toView) {
            // The day is normalised to its start so that the later-than test below compares day
            // starts.
            Date findDate = BTDateTime.startTimeOfTheDay(obj.getDay());
            ChartViewBarDataObject foundObj = null;
            // additionalData is ordered by day, so stop once past the wanted day
            for (ChartViewBarDataObject obj2: additionalData) {
                Date d = obj2.getDay();
                if(BTDateTime.isSameDay(findDate, obj2.getDay())) {
                    foundObj = obj2;
                    break;
                } else if(BTDateTime.startTimeOfTheDay(d).compareTo(findDate) > 0) {
                    break;
                }
            }
            if(foundObj != null) {
                float sleepData = obj.getStartData(context);
                float sleepData2 = obj.getEndData(context);
                sleepData += foundObj.getStartData(context) + foundObj.getEndData(context);
                obj.setStartData(sleepData);
                obj.setEndData(sleepData + sleepData2);
            }
            retObj.add(obj);
        }
        return retObj;
    }

    /**
     * Resolves the theme attribute, following references, to a resource id and loads that
     * drawable. A null context, or a lookup that raises NotFoundException, gives null.
     */
    static public Drawable getAttributeDrawable(int id, Context c) {
        if(c == null) return null;
        TypedValue tvValue = new TypedValue();
        c.getTheme().resolveAttribute(id, tvValue, true);
        int res = tvValue.resourceId;
        try {
            return c.getResources().getDrawable(res);
        } catch (Resources.NotFoundException ex) {
            return null;
        }
    }

    /**
     * Returns the resolved attribute's data word, which holds the colour value for colour
     * attributes. A null context or NotFoundException gives black.
     */
    static public int getAttributeColor(int id, Context c) {
        if(c == null) return Color.BLACK;
        try {
            TypedValue tvValue = new TypedValue();
            c.getTheme().resolveAttribute(id, tvValue, true);
            return tvValue.data;
        } catch (Resources.NotFoundException ex) {
            return Color.BLACK;
        }
    }
    /**
     * Magnitudes under 0.00001 count as zero. Both zero gives "-", zero to non-zero gives "↑
     * 100%", non-zero to zero gives "↓ 100%", and equal values give a separate dash glyph.
     * Otherwise the change relative to oldVal is shown rounded to a whole percent: oldVal 80 and
     * val 60 give (20/80)*100, which is "↓ 25%", and 80 to 120 gives "↑ 50%".
     */
    static public String compareString(float val, float oldVal) {
        if(Math.abs(val) < 0.00001 && Math.abs(oldVal) < 0.00001) {
            return "-";
        } else if(Math.abs(oldVal) < 0.00001 && Math.abs(val) > 0.00001) {
            return "↑ 100%";
        } else if(Math.abs(oldVal) > 0.00001 && Math.abs(val) < 0.00001) {
            return "↓ 100%";
        } else if(oldVal == val) {
            return "﹣";
        } else if(oldVal > val) {
            return "↓ " + String.format("%.0f%%", (oldVal - val) / oldVal * 100);
        } else {
            return "↑ " + String.format("%.0f%%", (val - oldVal) / oldVal * 100);
        }
    }

    /**
     * Builds an unattached full-size vertical layout, centred, holding the web-view-unavailable
     * message and an OK button that runs the given Runnable. The button's top margin equals the
     * padding.
     */
    static public View webViewUnavailableView(Context context, Runnable onClickListener) {
        LinearLayout mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setGravity(Gravity.CENTER);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Converts 24dp to pixels using the display density, so density 3 gives 72px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.getResources().getDisplayMetrics());
        mView.setPadding(padding, padding, padding, padding);
        TextView textView = new TextView(context);
        textView.setText(R.string.webview_unavailable);
        textView.setGravity(Gravity.CENTER);
        mView.addView(textView);
        Button button = new Button(context);
        button.setText(android.R.string.ok);
        button.setOnClickListener(view -> onClickListener.run());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        mView.addView(button, params);
        return mView;
    }
}
