/*
 * Shows one chart block full screen, driven by four JSON string extras in the launching intent:
 * block type, stats, day and period type. onCreate decodes each extra with Gson. A missing or
 * unparsable type, day or period falls back to the all-pattern block, the current date or the
 * weekly period. The stats are decoded into the class that matches the block type, and the
 * activity closes if that yields nothing. The matching ChartBlockBase4 view is then built, fills
 * the root layout, receives the data through showData, and closes the screen when tapped.
 * attachBaseContext pins font scale and density from the app configuration, and onStop finishes
 * the activity whenever it stops being visible.
 */
package com.pelromex.babytracker_android.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.ChartBlockAllDiaper4;
import com.pelromex.babytracker_android.component.ChartBlockAllFeed4;
import com.pelromex.babytracker_android.component.ChartBlockAllPattern4;
import com.pelromex.babytracker_android.component.ChartBlockAllPump4;
import com.pelromex.babytracker_android.component.ChartBlockAllSleep4;
import com.pelromex.babytracker_android.component.ChartBlockBase4;
import com.pelromex.babytracker_android.component.ChartBlockDiaperPattern4;
import com.pelromex.babytracker_android.component.ChartBlockDiaperTimes4;
import com.pelromex.babytracker_android.component.ChartBlockFeedBottleAmount4;
import com.pelromex.babytracker_android.component.ChartBlockFeedBottleTimes4;
import com.pelromex.babytracker_android.component.ChartBlockFeedNursingHours4;
import com.pelromex.babytracker_android.component.ChartBlockFeedNursingPattern4;
import com.pelromex.babytracker_android.component.ChartBlockFeedNursingTimes4;
import com.pelromex.babytracker_android.component.ChartBlockFeedSupplementItem4;
import com.pelromex.babytracker_android.component.ChartBlockOthersGrowthBMI4;
import com.pelromex.babytracker_android.component.ChartBlockOthersGrowthHead4;
import com.pelromex.babytracker_android.component.ChartBlockOthersGrowthLength4;
import com.pelromex.babytracker_android.component.ChartBlockOthersGrowthWeight4;
import com.pelromex.babytracker_android.component.ChartBlockOthersMedicationItem4;
import com.pelromex.babytracker_android.component.ChartBlockOthersOtherActivityItem4;
import com.pelromex.babytracker_android.component.ChartBlockOthersTemperatureDaily4;
import com.pelromex.babytracker_android.component.ChartBlockOthersTemperatureLast244;
import com.pelromex.babytracker_android.component.ChartBlockPumpAmount4;
import com.pelromex.babytracker_android.component.ChartBlockPumpHours4;
import com.pelromex.babytracker_android.component.ChartBlockPumpPattern4;
import com.pelromex.babytracker_android.component.ChartBlockPumpTimes4;
import com.pelromex.babytracker_android.component.ChartBlockSleepHours4;
import com.pelromex.babytracker_android.component.ChartBlockSleepPattern4;
import com.pelromex.babytracker_android.component.ChartBlockSleepTimes4;
import com.pelromex.babytracker_android.data_objects.ChartAllStats;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartDiaperStats;
import com.pelromex.babytracker_android.data_objects.ChartFormulaStats;
import com.pelromex.babytracker_android.data_objects.ChartGrowthStats4;
import com.pelromex.babytracker_android.data_objects.ChartMedicationStatsItem4;
import com.pelromex.babytracker_android.data_objects.ChartNursingStats;
import com.pelromex.babytracker_android.data_objects.ChartOtherActivityStatsItem4;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartPumpingStats4;
import com.pelromex.babytracker_android.data_objects.ChartSleepStats4;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.ChartSupplementStatsItem;
import com.pelromex.babytracker_android.data_objects.ChartTemperatureStats4;

import java.util.Date;

public class ChartFullScreenActivity4 extends AppCompatActivity {
    /**
     * These public keys are the extra names callers must use; each extra carries a JSON string,
     * since onCreate reads every one with getStringExtra and decodes it with Gson.
     */
    public static final String ChartFullScreenActivityChartBlockType = "ChartFullScreenActivityChartBlockType";
    public static final String ChartFullScreenActivityChartStats = "ChartFullScreenActivityChartStats";
    public static final String ChartFullScreenActivityReviewDay = "ChartFullScreenActivityReviewDay";
    public static final String ChartFullScreenActivityPeriodType = "ChartFullScreenActivityPeriodType";
    /**
     * All four fields are set only in onCreate; stats is non-null for any run of onCreate that
     * gets past the finish check.
     */
    private ChartBlockType blockType;
    private ChartStatsBase stats;
    private ChartPeriodType periodType;
    private Date reviewDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge drawing is enabled before super.onCreate so content extends under the
        // system bars; the insets listener further down restores padding so the chart is not
        // covered.
        WindowCompat.setDecorFitsSystemWindows(getWindow(),false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        super.onCreate(savedInstanceState);
        // The theme from the app configuration is applied before setContentView, so the inflated
        // layout picks it up.
        setTheme(SingletoneHolder.getInstance(getApplicationContext()).getConfiguration()
                .getThemeID(getApplicationContext()));

        setContentView(R.layout.chart_full_screen4);

        String typeString = getIntent().getStringExtra(ChartFullScreenActivityChartBlockType);
        Gson gson = new Gson();
        try {
            // A null or absent extra makes fromJson return null, which falls back to the
            // all-pattern type; malformed JSON throws and lands on the same default.
            blockType = gson.fromJson(typeString, ChartBlockType.class);
            if (blockType == null){
                blockType = ChartBlockType.ChartBlockTypeAllPattern;
            }
        } catch (Exception e){
            blockType = ChartBlockType.ChartBlockTypeAllPattern;
        }
        String reviewDayStr = getIntent().getStringExtra(ChartFullScreenActivityReviewDay);
        try {
            // Gson reads the Date in its default date format; a string in any other form throws
            // and the current date is used instead.
            reviewDay = gson.fromJson(reviewDayStr, Date.class);
            if (reviewDay == null){
                reviewDay = new Date();
            }
        } catch (Exception e){
            reviewDay = new Date();
        }
        String periodTypeString = getIntent().getStringExtra(ChartFullScreenActivityPeriodType);
        try {
            // Same pattern as the two extras above, with weekly as the fallback period.
            periodType = gson.fromJson(periodTypeString,ChartPeriodType.class);
            if (periodType == null){
                periodType = ChartPeriodType.ChartPeriodTypeWeekly;
            }
        } catch (Exception e){
            periodType = ChartPeriodType.ChartPeriodTypeWeekly;
        }

        // The stats JSON carries no type of its own, so the concrete class is picked from
        // blockType; several block types share one class, for example all five "All" types decode
        // into ChartAllStats.
        String statsString = getIntent().getStringExtra(ChartFullScreenActivityChartStats);
        try {
            // A parse failure leaves stats null through the catch, and so does a block type
            // matched by no case; either way the activity ends at the check below.
            switch (blockType){
                case ChartBlockTypeAllFeed:
                case ChartBlockTypeAllPump:
                case ChartBlockTypeAllSleep:
                case ChartBlockTypeAllDiaper:
                case ChartBlockTypeAllPattern:
                    stats = gson.fromJson(statsString, new TypeToken<ChartAllStats>(){}.getType());
                    break;
                case ChartBlockTypeFeedNursingPattern:
                case ChartBlockTypeFeedNursingTimes:
                case ChartBlockTypeFeedNursingHours:
                    stats = gson.fromJson(statsString, new TypeToken<ChartNursingStats>(){}.getType());
                    break;
                case ChartBlockTypeFeedBottleAmount:
                case ChartBlockTypeFeedBottleTimes:
                    stats = gson.fromJson(statsString, new TypeToken<ChartFormulaStats>(){}.getType());
                    break;
                case ChartBlockTypeDiaperTimes:
                case ChartBlockTypeDiaperPattern:
                    stats = gson.fromJson(statsString, new TypeToken<ChartDiaperStats>(){}.getType());
                    break;
                case ChartBlockTypeSleepPattern:
                case ChartBlockTypeSleepTimes:
                case ChartBlockTypeSleepHours:
                    stats = gson.fromJson(statsString, new TypeToken<ChartSleepStats4>(){}.getType());
                    break;
                case ChartBlockTypePumpPattern:
                case ChartBlockTypePumpAmount:
                case ChartBlockTypePumpTimes:
                case ChartBlockTypePumpHours:
                    stats = gson.fromJson(statsString, new TypeToken<ChartPumpingStats4>(){}.getType());
                    break;
                case ChartBlockTypeOthersGrowthBMI:
                case ChartBlockTypeOthersGrowthHead:
                case ChartBlockTypeOthersGrowthLength:
                case ChartBlockTypeOthersGrowthWeight:
                    stats = gson.fromJson(statsString, new TypeToken<ChartGrowthStats4>(){}.getType());
                    break;
                case ChartBlockTypeOthersTemperatureDaily:
                case ChartBlockTypeOthersTemperatureLast24:
                    stats = gson.fromJson(statsString, new TypeToken<ChartTemperatureStats4>(){}.getType());
                    break;
                case ChartBlockTypeOthersMedicationItem:
                    stats = gson.fromJson(statsString, new TypeToken<ChartMedicationStatsItem4>(){}.getType());
                    break;
                case ChartBlockTypeOthersOtherActivityItem:
                    stats = gson.fromJson(statsString, new TypeToken<ChartOtherActivityStatsItem4>(){}.getType());
                    break;
                case ChartBlockTypeFeedSupplementItem:
                    stats = gson.fromJson(statsString, new TypeToken<ChartSupplementStatsItem>(){}.getType());
                    break;
            }
        } catch (Exception e){
            stats = null;
        }
        // Without stats there is nothing to draw, so the activity closes before any view work; the
        // return stops the rest of onCreate.
        if (stats == null){
            this.finish();
            return;
        }

        ConstraintLayout fullScreenConstraintLayout = (ConstraintLayout)findViewById(R.id.chart_full_screen4);
        // Because decor fitting was turned off, the root is padded by the system bar insets;
        // returning CONSUMED stops children from applying the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(fullScreenConstraintLayout, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        // This switch lists the same block types as the stats switch above, so each view receives
        // the stats class decoded for its own type.
        ChartBlockBase4 blockBase = null;
        switch (blockType){
            case ChartBlockTypeAllFeed:
                blockBase = new ChartBlockAllFeed4(this);
                break;
            case ChartBlockTypeAllPump:
                blockBase = new ChartBlockAllPump4(this);
                break;
            case ChartBlockTypeAllSleep:
                blockBase = new ChartBlockAllSleep4(this);
                break;
            case ChartBlockTypeAllDiaper:
                blockBase = new ChartBlockAllDiaper4(this);
                break;
            case ChartBlockTypeAllPattern:
                blockBase = new ChartBlockAllPattern4(this);
                break;
            case ChartBlockTypeFeedNursingPattern:
                blockBase = new ChartBlockFeedNursingPattern4(this);
                break;
            case ChartBlockTypeFeedNursingTimes:
                blockBase = new ChartBlockFeedNursingTimes4(this);
                break;
            case ChartBlockTypeFeedNursingHours:
                blockBase = new ChartBlockFeedNursingHours4(this);
                break;
            case ChartBlockTypeFeedBottleAmount:
                blockBase = new ChartBlockFeedBottleAmount4(this);
                break;
            case ChartBlockTypeFeedBottleTimes:
                blockBase = new ChartBlockFeedBottleTimes4(this);
                break;
            case ChartBlockTypeDiaperTimes:
                blockBase = new ChartBlockDiaperTimes4(this);
                break;
            case ChartBlockTypeDiaperPattern:
                blockBase = new ChartBlockDiaperPattern4(this);
                break;
            case ChartBlockTypeSleepPattern:
                blockBase = new ChartBlockSleepPattern4(this);
                break;
            case ChartBlockTypeSleepTimes:
                blockBase = new ChartBlockSleepTimes4(this);
                break;
            case ChartBlockTypeSleepHours:
                blockBase = new ChartBlockSleepHours4(this);
                break;
            case ChartBlockTypePumpPattern:
                blockBase = new ChartBlockPumpPattern4(this);
                break;
            case ChartBlockTypePumpAmount:
                blockBase = new ChartBlockPumpAmount4(this);
                break;
            case ChartBlockTypePumpTimes:
                blockBase = new ChartBlockPumpTimes4(this);
                break;
            case ChartBlockTypePumpHours:
                blockBase = new ChartBlockPumpHours4(this);
                break;
            case ChartBlockTypeOthersGrowthBMI:
                blockBase = new ChartBlockOthersGrowthBMI4(this);
                break;
            case ChartBlockTypeOthersGrowthHead:
                blockBase = new ChartBlockOthersGrowthHead4(this);
                break;
            case ChartBlockTypeOthersGrowthLength:
                blockBase = new ChartBlockOthersGrowthLength4(this);
                break;
            case ChartBlockTypeOthersGrowthWeight:
                blockBase = new ChartBlockOthersGrowthWeight4(this);
                break;
            case ChartBlockTypeOthersTemperatureDaily:
                blockBase = new ChartBlockOthersTemperatureDaily4(this);
                break;
            case ChartBlockTypeOthersTemperatureLast24:
                blockBase = new ChartBlockOthersTemperatureLast244(this);
                break;
            case ChartBlockTypeOthersMedicationItem:
                blockBase = new ChartBlockOthersMedicationItem4(this);
                break;
            case ChartBlockTypeOthersOtherActivityItem:
                blockBase = new ChartBlockOthersOtherActivityItem4(this);
                break;
            case ChartBlockTypeFeedSupplementItem:
                blockBase = new ChartBlockFeedSupplementItem4(this);
                break;
        }
        if (blockBase != null) {
            // The layout params are set before addView so the block covers the whole root, and
            // showData runs only after the view is attached.
            blockBase.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fullScreenConstraintLayout.addView(blockBase);
            blockBase.showData(stats, reviewDay, periodType);
            // Tapping anywhere on the chart closes the full-screen view and returns to the
            // previous screen.
            blockBase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChartFullScreenActivity4.this.finish();
                }
            });
        }
    }
    @Override
    protected void onStop() {
        // Finishing in onStop means that leaving the app or covering this screen discards it
        // rather than keeping it to return to.
        super.onStop();
        this.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The override starts from setToDefaults and carries only the app's font scale and a
        // density value into createConfigurationContext, so every screen built from this context
        // uses them.
        Configuration overrideConfig = new Configuration();
        overrideConfig.setToDefaults();
        overrideConfig.fontScale = SingletoneHolder.getInstance(newBase).getConfiguration().getFontScale();
        // DENSITY_DEVICE_STABLE is the device's stable density, so the user's display-size setting
        // does not rescale the chart.
        overrideConfig.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
        Context context = newBase.createConfigurationContext(overrideConfig);
        super.attachBaseContext(context);
    }
}
