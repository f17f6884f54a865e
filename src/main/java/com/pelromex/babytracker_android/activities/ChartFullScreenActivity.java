/*
 * Shows one chart full screen. Its settings come from a ChartViewParams object serialised to JSON
 * under the extra named by ChartFullScreenActivityParam. The day or night theme is applied before
 * the layout is inflated. Tapping the chart closes the activity. A missing extra or JSON that
 * fails to parse leaves params null, and then the chart is shown with no configuration or data.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.ChartBaseView;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.BTLineChartData;
import com.pelromex.babytracker_android.data_objects.ChartViewParams;

public class ChartFullScreenActivity extends Activity {

    /**
     * Intent extra key; callers put the JSON string of a ChartViewParams under it.
     */
    public static final String ChartFullScreenActivityParam = "ChartFullScreenActivityParam";
    private ChartViewParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView for the inflated views to pick it up.
        if (SingletoneHolder.getInstance(getApplicationContext()).getConfiguration().isNightModeTriggered(getApplicationContext())) {
            setTheme(R.style.AppThemeNight);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.chart_full_screen);
        Intent intent = getIntent();
        String paramsString = intent.getStringExtra(ChartFullScreenActivityParam);
        Gson gson = new Gson();
        try {
            // Parse failures are caught and treated like a missing extra.
            params = gson.fromJson(paramsString, ChartViewParams.class);
        } catch (Exception e) {
            params = null;
        }

        ChartBaseView chartViewFull = findViewById(R.id.ChartFullChartFull);
        chartViewFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        if (params != null) {
            LinearLayout layout = findViewById(R.id.ChartFullTitleBGFull);
            // Inflates the title layout named by the resource ID in params, attached inside the
            // title container.
            getLayoutInflater().inflate(params.titleLayoutID, layout, true);

            if (params.titleUnitString != null) {
                TextView titleUnit = findViewById(R.id.ChartTitleUnit);
                // The chosen title layout may lack these views, so each lookup is null-checked
                // before setting text.
                if (titleUnit != null) {
                    titleUnit.setText(params.titleUnitString);
                }
            }

            if (params.titleString != null) {
                TextView title = findViewById(R.id.ChartTitle);
                if (title != null) {
                    title.setText(params.titleString);
                }
            }

            chartViewFull.setyLabelFormatString(params.chartYFormatString);
            chartViewFull.setyIsTime(params.chartYIsTime);
            // A time-valued Y axis always gets 24 base lines and ignores chartBaseLineCount.
            if (params.chartYIsTime) {
                chartViewFull.setBaseLineCount(24);
            } else {
                chartViewFull.setBaseLineCount(params.chartBaseLineCount);
            }
            chartViewFull.setMax(params.chartMaxValue);
            chartViewFull.setMin(params.chartMinValue);
            chartViewFull.setReviewDay(params.chartReviewDay);
            chartViewFull.setPeriodType(params.chartPeriodType);
            chartViewFull.onPack = false;

            // Line series are added before bar series, each in list order.
            for (BTLineChartData data : params.lineChartDataList) {
                chartViewFull.addLineChartData(data);
            }

            for (BTBarChartData data : params.barChartDataList) {
                chartViewFull.addBarChartData(data);
            }
        }
    }
}
