/*
 * Shows a baby's growth as four small charts (weight, length, head size and BMI), each with 97%,
 * 50% and 3% reference curves and the baby's own measurements, and builds HTML report titles for
 * them. loadData stores the baby and queries growth records from the baby's growth birthday until
 * now. Its callback first tells the listener that loading is done, and only on result code 0
 * passes the list to showStats. showStats builds the four ChartGrowthViewParams fields, works out
 * each chart's value range from the measurements and the reference values, and feeds both the
 * child ChartGrowthView widgets and those params. The params are shared state: the click handlers
 * set up in initChildView and getReportParam read them at call time, and they stay null until
 * showStats has run.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.BTGrowthReferenceLineData;
import com.pelromex.babytracker_android.data_objects.BTLineBarChartData;
import com.pelromex.babytracker_android.data_objects.BTLineChartData;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartGrowthViewParams;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartReportChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartReportItemParam;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.StatGrowthPCTDailySummary;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.GrowthCalculator;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The baby and the four params objects are instance state. loadData and showStats fill them, and
 * taps and report building read them later, so the order of those calls decides what callers get.
 */
public class ChartViewGrowth extends ChartViewBase {

    /**
     * One logger shared by all instances; each method logs its entry through it.
     */
    static final XLogger log = XLoggerFactory.getXLogger(ChartViewGrowth.class);
    /**
     * Baby from the last loadData call that reached the database query. showStats reads its growth
     * birthday and gender, so it depends on this being set first.
     */
    private Baby baby;

    /**
     * Settings for the full-size weight chart: title layout, unit text, birthday, value range,
     * reference lines and the baby's own line. showStats replaces it with a new object on each
     * run, and it is null before the first run.
     */
    private ChartGrowthViewParams weightParams;
    /**
     * Same settings for the length chart, which uses the length unit setting.
     */
    private ChartGrowthViewParams heightParams;
    /**
     * Same settings for the head size chart, which also uses the length unit setting.
     */
    private ChartGrowthViewParams headParams;
    /**
     * Same settings for the BMI chart, which has no unit string.
     */
    private ChartGrowthViewParams bmiParams;

    /**
     * Constructor for creating the view in code; it delegates to ChartViewBase without attributes.
     */
    public ChartViewGrowth(Context context) {
        super(context);
    }

    /**
     * Constructor for inflating from XML; the attributes go to ChartViewBase.
     */
    public ChartViewGrowth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Layout resource for this chart, handed to the base class through this override.
     */
    @Override
    protected int getLayoutID() {
        return R.layout.chart_growth;
    }

    /**
     * Sets the unit label in each chart title from the configuration, and wires the four small
     * charts so that a tap asks the listener for the matching full-size chart. Weight follows the
     * English weight setting, while height and head size both follow the English length setting.
     * No BMI title is touched here.
     */
    @Override
    public void initChildView(View v) {
        log.entry("initChildView");
        ViewGroup layoutGrowthWeightTitle = v.findViewById(R.id.ChartGrowthWeightTitle);
        // ChartTitleUnit is looked up inside each title group because the three titles share that
        // id. A search starting from v would find only one of them.
        TextView tvGrowthWeightUnit = layoutGrowthWeightTitle.findViewById(R.id.ChartTitleUnit);
        // The lbs_ string is used when the English weight setting is on, and the kg_ string
        // resource otherwise.
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishWeightMeasure()) {
            tvGrowthWeightUnit.setText(getResources().getString(R.string.lbs_));
        }else {
            tvGrowthWeightUnit.setText(getResources().getString(R.string.kg_ebe86682666f2ab3da0843ed3097e4b3));
        }
        ViewGroup layoutGrowthHeigthTitle = v.findViewById(R.id.ChartGrowthHeightTitle);
        TextView tvGrowthHeightUnit = layoutGrowthHeigthTitle.findViewById(R.id.ChartTitleUnit);
        // The inch string is used when the English length setting is on, and the cm_ string
        // resource otherwise. The head size title below repeats the same choice.
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishLengthMeasure()) {
            tvGrowthHeightUnit.setText(getResources().getString(R.string.inch));
        }else {
            tvGrowthHeightUnit.setText(getResources().getString(R.string.cm_820eb5b696ea2a657c0db1e258dc7d81));
        }
        ViewGroup layoutGrowthHeadSizeTitle = v.findViewById(R.id.ChartGrowthHeadSizeTitle);
        TextView tvGrowthHeadSizeUnit = layoutGrowthHeadSizeTitle.findViewById(R.id.ChartTitleUnit);
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishLengthMeasure()) {
            tvGrowthHeadSizeUnit.setText(getResources().getString(R.string.inch));
        }else {
            tvGrowthHeadSizeUnit.setText(getResources().getString(R.string.cm_820eb5b696ea2a657c0db1e258dc7d81));
        }

        // Each handler reads its params field when the tap happens, not when it is wired. It
        // therefore passes the params from the latest showStats run, or null if none has finished.
        // The listener null check lets taps do nothing when no listener is attached.
        ChartGrowthView weightView = v.findViewById(R.id.ChartGrowthWeight);
        weightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChartViewGrowth.this.listener != null)
                    ChartViewGrowth.this.listener.showFullGrowthChartView(weightParams);
            }
        });

        ChartGrowthView heightView = v.findViewById(R.id.ChartGrowthHeight);
        heightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChartViewGrowth.this.listener != null)
                    ChartViewGrowth.this.listener.showFullGrowthChartView(heightParams);
            }
        });

        ChartGrowthView headSizeView = v.findViewById(R.id.ChartGrowthHeadSize);
        headSizeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChartViewGrowth.this.listener != null)
                    ChartViewGrowth.this.listener.showFullGrowthChartView(headParams);
            }
        });

        ChartGrowthView bmiView = v.findViewById(R.id.ChartGrowthBMI);
        bmiView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChartViewGrowth.this.listener != null)
                    ChartViewGrowth.this.listener.showFullGrowthChartView(bmiParams);
            }
        });
    }

    /**
     * Both type getters return ChartViewTypeOtherGrowth, so this view reports the same value for
     * its type and its real type.
     */
    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeOtherGrowth;
    }

    @Override
    public ChartViewType getRealChartViewType() {
        return ChartViewType.ChartViewTypeOtherGrowth;
    }

    /**
     * Runs the base load first and then queries growth records asynchronously. With no database
     * service it only signals completion and returns, so a listener waiting on onLoadDataDone is
     * still notified and no charts are filled.
     */
    @Override
    public void loadData(final Baby baby, final Date day, final ChartPeriodType type, final BTDatabaseService dbService) {
        super.loadData(baby, day, type, dbService);
        log.entry("loadData");

        if (dbService == null) {
            if (this.listener != null)
                this.listener.onLoadDataDone();
            return;
        }

        // Stored before the async query starts so that the callback's showStats can read it.
        this.baby = baby;
        // Only ActivityTypeGrowth records are requested, from the baby's growth birthday to the
        // current time. The birthday decides both the query start and day zero of every chart.
        dbService.getAllActivityForBabyAsync(baby, EnumSet.of(ActivityType.ActivityTypeGrowth), baby.getGrowthBirthDay(ChartViewGrowth.this.getContext()), new Date(), new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // Completion is signalled before the result code is checked, so the listener is
                // told even when the query fails. On a nonzero result code the charts and params
                // keep whatever they held before.
                if (ChartViewGrowth.this.listener != null) {
                    ChartViewGrowth.this.listener.onLoadDataDone();
                }

                if (result.resultCode == 0) {
                    // resultValue is cast unchecked to a list of Growth; showStats walks it
                    // several times.
                    showStats((ArrayList<Growth>) result.resultValue);
                }
            }
        }, null);
    }

    /**
     * Builds one report item whose chart list holds height, weight, head size and BMI, in that
     * order. Each entry pairs the current params object with an HTML title table, and statInfoHtml
     * is left empty. The params are read as they are at call time, so the report carries chart
     * data only after showStats has run.
     */
    @Override
    public ArrayList<ChartReportItemParam> getReportParam() {
        log.entry("getReportParam");
        ArrayList<ChartReportItemParam> result = new ArrayList<>();
        ChartReportItemParam param = new ChartReportItemParam();
        param.statInfoHtml = "";
        param.chartList = new ArrayList<>();

        ChartReportChartViewParams heightReportParam = new ChartReportChartViewParams();
        heightReportParam.growthViewParams = this.heightParams;
        StringBuilder heightBuilder = new StringBuilder();
        // Title table markup: a centered title row in the titlefont class and a left-aligned unit
        // row in reviewfont1. The same markup is repeated for each of the four charts, with only
        // the title and unit text changing.
        heightBuilder.append("<p>&nbsp;</p><table width=\"1000\" border=\"0\" align=\"center\">\n  <tr>\n    <td align=\"center\"><font class=\"titlefont\" color=\"#79B500\">");
        heightBuilder.append(getResources().getString(R.string.length_height));
        heightBuilder.append("</font></td>\n\t</tr>\n\t<tr>\n\t<td align=\"left\"><font class=\"reviewfont1\">");
        // Height and head size take their unit from the length setting, and weight from the weight
        // setting, matching the labels set in initChildView.
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishLengthMeasure()) {
            heightBuilder.append(getResources().getString(R.string.inch));
        }else {
            heightBuilder.append(getResources().getString(R.string.cm_820eb5b696ea2a657c0db1e258dc7d81));
        }
        heightBuilder.append("</font></td>\n\t</tr>\n</table>");
        heightReportParam.chartTitleHtml = heightBuilder.toString();
        param.chartList.add(heightReportParam);

        ChartReportChartViewParams weightReportParam = new ChartReportChartViewParams();
        weightReportParam.growthViewParams = this.weightParams;
        StringBuilder weightBuilder = new StringBuilder();
        weightBuilder.append("<p>&nbsp;</p><table width=\"1000\" border=\"0\" align=\"center\">\n  <tr>\n    <td align=\"center\"><font class=\"titlefont\" color=\"#79B500\">");
        weightBuilder.append(getResources().getString(R.string.Weight));
        weightBuilder.append("</font></td>\n\t</tr>\n\t<tr>\n\t<td align=\"left\"><font class=\"reviewfont1\">");
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishWeightMeasure()) {
            weightBuilder.append(getResources().getString(R.string.lbs_));
        }else {
            weightBuilder.append(getResources().getString(R.string.kg_ebe86682666f2ab3da0843ed3097e4b3));
        }
        weightBuilder.append("</font></td>\n\t</tr>\n</table>");
        weightReportParam.chartTitleHtml = weightBuilder.toString();
        param.chartList.add(weightReportParam);

        ChartReportChartViewParams headReportParam = new ChartReportChartViewParams();
        headReportParam.growthViewParams = this.headParams;
        StringBuilder headBuilder = new StringBuilder();
        headBuilder.append("<p>&nbsp;</p><table width=\"1000\" border=\"0\" align=\"center\">\n  <tr>\n    <td align=\"center\"><font class=\"titlefont\" color=\"#79B500\">");
        headBuilder.append(getResources().getString(R.string.head_size));
        headBuilder.append("</font></td>\n\t</tr>\n\t<tr>\n\t<td align=\"left\"><font class=\"reviewfont1\">");
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishLengthMeasure()) {
            headBuilder.append(getResources().getString(R.string.inch));
        }else {
            headBuilder.append(getResources().getString(R.string.cm_820eb5b696ea2a657c0db1e258dc7d81));
        }
        headBuilder.append("</font></td>\n\t</tr>\n</table>");
        headReportParam.chartTitleHtml = headBuilder.toString();
        param.chartList.add(headReportParam);

        ChartReportChartViewParams bmiReportParam = new ChartReportChartViewParams();
        bmiReportParam.growthViewParams = this.bmiParams;
        StringBuilder bmiBuilder = new StringBuilder();
        bmiBuilder.append("<p>&nbsp;</p><table width=\"1000\" border=\"0\" align=\"center\">\n  <tr>\n    <td align=\"center\"><font class=\"titlefont\" color=\"#79B500\">");
        bmiBuilder.append(getResources().getString(R.string.bmi));
        // The BMI unit row is opened and closed with nothing between, so it renders as an empty
        // cell.
        bmiBuilder.append("</font></td>\n\t</tr>\n\t<tr>\n\t<td align=\"left\"><font class=\"reviewfont1\">");
        bmiBuilder.append("</font></td>\n\t</tr>\n</table>");
        bmiReportParam.chartTitleHtml = bmiBuilder.toString();
        param.chartList.add(bmiReportParam);

        result.add(param);
        return result;
    }

    /**
     * Fills the four charts from the fetched growth records. The steps are: fresh params objects,
     * birthdays, ranges from the measurements, ranges widened by weekly percentile values,
     * fallback bounds, reference lines, and then the baby's own lines. Each run adds reference and
     * growth lines to the child views through addReferenceLine and addGrowthLine.
     */
    private void showStats(ArrayList<Growth> growthList) {
        log.entry("showStats");
        ChartGrowthView weightView = (ChartGrowthView) findViewById(R.id.ChartGrowthWeight);
        ChartGrowthView heightView = (ChartGrowthView) findViewById(R.id.ChartGrowthHeight);
        ChartGrowthView headView = (ChartGrowthView) findViewById(R.id.ChartGrowthHeadSize);
        ChartGrowthView bmiView = (ChartGrowthView) findViewById(R.id.ChartGrowthBMI);

        // A new params object is created on each run rather than reused, so the referenceLineList
        // filled below does not hold the previous run's lines.
        this.weightParams = new ChartGrowthViewParams();
        this.weightParams.titleLayoutID = R.layout.chart_growth_weight_title;
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishWeightMeasure()) {
            this.weightParams.titleUnitString = getResources().getString(R.string.lbs_);
        }else {
            this.weightParams.titleUnitString = getResources().getString(R.string.kg_ebe86682666f2ab3da0843ed3097e4b3);
        }
        // All four params objects and all four views use the same growth birthday as day zero.
        this.weightParams.birthDay = this.baby.getGrowthBirthDay(getContext());

        this.heightParams = new ChartGrowthViewParams();
        this.heightParams.titleLayoutID = R.layout.chart_growth_height_title;
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishLengthMeasure()) {
            this.heightParams.titleUnitString = getResources().getString(R.string.inch);
        }else {
            this.heightParams.titleUnitString = getResources().getString(R.string.cm_820eb5b696ea2a657c0db1e258dc7d81);
        }

        this.heightParams.birthDay = this.baby.getGrowthBirthDay(getContext());

        this.headParams = new ChartGrowthViewParams();
        this.headParams.titleLayoutID = R.layout.chart_growth_head_size_title;
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishLengthMeasure()) {
            this.headParams.titleUnitString = getResources().getString(R.string.inch);
        }else {
            this.headParams.titleUnitString = getResources().getString(R.string.cm_820eb5b696ea2a657c0db1e258dc7d81);
        }

        this.headParams.birthDay = this.baby.getGrowthBirthDay(getContext());

        // The BMI params get no unit string, matching the empty unit row in the report title.
        this.bmiParams = new ChartGrowthViewParams();
        this.bmiParams.titleLayoutID = R.layout.chart_growth_bmi_title;
        this.bmiParams.birthDay = this.baby.getGrowthBirthDay(getContext());

        weightView.setBirthday(this.baby.getGrowthBirthDay(getContext()));
        heightView.setBirthday(this.baby.getGrowthBirthDay(getContext()));
        headView.setBirthday(this.baby.getGrowthBirthDay(getContext()));
        bmiView.setBirthday(this.baby.getGrowthBirthDay(getContext()));

        // The chart end comes from ChartGrowthView.getChartLastDay for this birthday and today.
        // chartDays is the span from the birthday to that end, and it bounds the weekly reference
        // loop below.
        Date endDay = ChartGrowthView.getChartLastDay(this.baby.getGrowthBirthDay(getContext()), new Date());
        int chartDays = BTDateTime.daysBetween(this.baby.getGrowthBirthDay(getContext()), endDay);

        // The calculator supplies percentile values by age in days and gender for all four
        // measures.
        GrowthCalculator growthCalculator = new GrowthCalculator(getContext());

        // Integer.MAX_VALUE marks a minimum not yet found
        int weightMin = Integer.MAX_VALUE;
        // A max of 0 means none found yet, since any positive value rounds up to at least 1 and
        // replaces it.
        int weightMax = 0;
        int heightMin = Integer.MAX_VALUE;
        int heightMax = 0;
        int headMin = Integer.MAX_VALUE;
        int headMax = 0;
        int bmiMin = Integer.MAX_VALUE;
        int bmiMax = 0;

        // Measured values widen each range, with the min rounded down and the max rounded up, in
        // the user's chosen units. For example, weights 3.4 and 7.8 give weightMin 3 and weightMax
        // 8. Missing measurements and values of zero or less are skipped.
        for (Growth growth : growthList) {
            if (growth.getLength() != null && growth.getLength().getValue() > 0) {
                if (heightMin > Math.floor(growth.getLength().getValueOnSetting(getContext())))
                    heightMin = (int) Math.floor(growth.getLength().getValueOnSetting(getContext()));

                if (heightMax < Math.ceil(growth.getLength().getValueOnSetting(getContext())))
                    heightMax = (int) Math.ceil(growth.getLength().getValueOnSetting(getContext()));
            }

            if (growth.getWeight() != null && growth.getWeight().getValue() > 0) {
                if (weightMin > Math.floor(growth.getWeight().getValueOnSetting(getContext())))
                    weightMin = (int) Math.floor(growth.getWeight().getValueOnSetting(getContext()));

                if (weightMax < Math.ceil(growth.getWeight().getValueOnSetting(getContext())))
                    weightMax = (int) Math.ceil(growth.getWeight().getValueOnSetting(getContext()));
            }

            if (growth.getHead() != null && growth.getHead().getValue() > 0) {
                if (headMin > Math.floor(growth.getHead().getValueOnSetting(getContext())))
                    headMin = (int) Math.floor(growth.getHead().getValueOnSetting(getContext()));

                if (headMax < Math.ceil(growth.getHead().getValueOnSetting(getContext())))
                    headMax = (int) Math.ceil(growth.getHead().getValueOnSetting(getContext()));
            }

            // BMI needs both a positive length and a positive weight on the same record. It is
            // computed from the Growth measurements directly, without getValueOnSetting, so the
            // user's unit setting does not affect it.
            if (growth.getWeight() != null && growth.getLength() != null && growth.getWeight().getValue() > 0 && growth.getLength().getValue() > 0) {
                double bmi = GrowthCalculator.getBMIFromLength(growth.getLength(), growth.getWeight());
                if (bmiMin > Math.floor(bmi))
                    bmiMin = (int) Math.floor(bmi);

                if (bmiMax < Math.ceil(bmi))
                    bmiMax = (int) Math.ceil(bmi);
            }
        }

        ArrayList<StatGrowthPCTDailySummary> lengthP97 = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> lengthP3 = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> lengthP50 = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> weightP97 = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> weightP3 = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> weightP50 = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> headP97 = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> headP3 = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> headP50 = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> bmiP97 = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> bmiP3 = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> bmiP50 = new ArrayList<>();

        // percentile reference points, one per week
        for(int i=0; i<=chartDays + 7; i+=7) {
            // Twelve points are made per step, one per percentile per chart. All of them share the
            // day that is i days after the birthday, set on p97Length and then copied along from
            // point to point. Since the last i is the largest multiple of 7 not above chartDays +
            // 7, it lands past the chart end. For example, chartDays 20 gives i = 0, 7, 14 and 21.
            StatGrowthPCTDailySummary p97Length = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p3Length = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p50Length = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p97Weight = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p3Weight = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p50Weight = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p97Head = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p3Head = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p50Head = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p97Bmi = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p3Bmi = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p50Bmi = new StatGrowthPCTDailySummary();
            p97Length.setDay(BTDateTime.nextdaySameTime(this.baby.getGrowthBirthDay(getContext()), i));
            p97Length.setData(growthCalculator.getP97LengthForAge(i, this.baby.isGender()).getValueOnSetting(getContext()));
            // Only the 97% values can raise a max and only the 3% values can lower a min. The 50%
            // values are never checked against the range. For example, a 3% weight of 2.5 lowers
            // weightMin from 3 to 2.
            if (heightMax < Math.ceil(p97Length.getData(getContext())))
                heightMax = (int) Math.ceil(p97Length.getData(getContext()));

            p3Length.setDay(p97Length.getDay());
            p3Length.setData(growthCalculator.getP3LengthForAge(i, this.baby.isGender()).getValueOnSetting(getContext()));
            if (heightMin > Math.floor(p3Length.getData(getContext())))
                heightMin = (int) Math.floor(p3Length.getData(getContext()));

            p50Length.setDay(p3Length.getDay());
            p50Length.setData(growthCalculator.getP50LengthForAge(i, this.baby.isGender()).getValueOnSetting(getContext()));

            p97Weight.setDay(p3Length.getDay());
            p97Weight.setData(growthCalculator.getP97WeightForAge(i, this.baby.isGender()).getValueOnSetting(getContext()));
            if (weightMax < Math.ceil(p97Weight.getData(getContext())))
                weightMax = (int) Math.ceil(p97Weight.getData(getContext()));

            p3Weight.setDay(p97Weight.getDay());
            p3Weight.setData(growthCalculator.getP3WeightForAge(i, this.baby.isGender()).getValueOnSetting(getContext()));
            if (weightMin > Math.floor(p3Weight.getData(getContext())))
                weightMin = (int) Math.floor(p3Weight.getData(getContext()));

            p50Weight.setDay(p3Weight.getDay());
            p50Weight.setData(growthCalculator.getP50WeightForAge(i, this.baby.isGender()).getValueOnSetting(getContext()));

            p97Head.setDay(p3Length.getDay());
            p97Head.setData(growthCalculator.getP97HeadForAge(i, this.baby.isGender()).getValueOnSetting(getContext()));
            if (headMax < Math.ceil(p97Head.getData(getContext())))
                headMax = (int) Math.ceil(p97Head.getData(getContext()));

            p3Head.setDay(p97Weight.getDay());
            p3Head.setData(growthCalculator.getP3HeadForAge(i, this.baby.isGender()).getValueOnSetting(getContext()));
            if (headMin > Math.floor(p3Head.getData(getContext())))
                headMin = (int) Math.floor(p3Head.getData(getContext()));

            p50Head.setDay(p3Weight.getDay());
            p50Head.setData(growthCalculator.getP50HeadForAge(i, this.baby.isGender()).getValueOnSetting(getContext()));

            p97Bmi.setDay(p3Length.getDay());
            // BMI reference values are stored as returned, with no getValueOnSetting conversion,
            // matching how the measured BMI is computed above.
            p97Bmi.setData(growthCalculator.getP97BMIForAge(i, this.baby.isGender()));
            if (bmiMax < Math.ceil(p97Bmi.getData(getContext())))
                bmiMax = (int) Math.ceil(p97Bmi.getData(getContext()));

            p3Bmi.setDay(p97Bmi.getDay());
            p3Bmi.setData(growthCalculator.getP3BMIForAge(i, this.baby.isGender()));
            if (bmiMin > Math.floor(p3Bmi.getData(getContext())))
                bmiMin = (int) Math.floor(p3Bmi.getData(getContext()));

            p50Bmi.setDay(p97Bmi.getDay());
            p50Bmi.setData(growthCalculator.getP50BMIForAge(i, this.baby.isGender()));

            lengthP97.add(p97Length);
            lengthP3.add(p3Length);
            lengthP50.add(p50Length);
            weightP97.add(p97Weight);
            weightP3.add(p3Weight);
            weightP50.add(p50Weight);
            headP97.add(p97Head);
            headP3.add(p3Head);
            headP50.add(p50Head);
            bmiP97.add(p97Bmi);
            bmiP3.add(p3Bmi);
            bmiP50.add(p50Bmi);
        }

        // These fallbacks apply only when neither the measurements nor any reference value moved a
        // bound. The min then becomes 0 and the max becomes 8.
        if (heightMin == Integer.MAX_VALUE)
            heightMin = 0;
        if (heightMax == 0)
            heightMax = 8;
        if (weightMin == Integer.MAX_VALUE)
            weightMin = 0;
        if (weightMax == 0)
            weightMax = 8;
        if (headMin == Integer.MAX_VALUE)
            headMin = 0;
        if (headMax == 0)
            headMax = 8;
        if (bmiMin == Integer.MAX_VALUE)
            bmiMin = 0;
        if (bmiMax == 0)
            bmiMax = 8;

        // The same ranges go to the params for the full-size charts and, just below, to the small
        // views, so both show the same scale.
        this.weightParams.chartMaxValue = weightMax;
        this.weightParams.chartMinValue = weightMin;
        this.heightParams.chartMaxValue = heightMax;
        this.heightParams.chartMinValue = heightMin;
        this.headParams.chartMaxValue = headMax;
        this.headParams.chartMinValue = headMin;
        this.bmiParams.chartMaxValue = bmiMax;
        this.bmiParams.chartMinValue = bmiMin;

        weightView.setMin(weightMin);
        weightView.setMax(weightMax);
        heightView.setMin(heightMin);
        heightView.setMax(heightMax);
        headView.setMin(headMin);
        headView.setMax(headMax);
        bmiView.setMin(bmiMin);
        bmiView.setMax(bmiMax);

        // Each chart gets three reference lines in the order 97%, 50%, 3%, all in the text_gray
        // color with the chart_growth_reference_line_width width. Each weekly point list is
        // converted with Utility.cloneLineViewData, and the variable is reassigned to a new object
        // for every line.
        BTGrowthReferenceLineData referenceLineData = new BTGrowthReferenceLineData();
        referenceLineData.referenceLabel = "97%";
        referenceLineData.data = new BTLineChartData();
        referenceLineData.data.dataList = Utility.cloneLineViewData(weightP97, getContext());
        referenceLineData.data.lineColor = getResources().getColor(R.color.text_gray);
        referenceLineData.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        this.weightParams.referenceLineList.add(referenceLineData);

        referenceLineData = new BTGrowthReferenceLineData();
        referenceLineData.referenceLabel = "50%";
        referenceLineData.data = new BTLineChartData();
        referenceLineData.data.dataList = Utility.cloneLineViewData(weightP50, getContext());
        referenceLineData.data.lineColor = getResources().getColor(R.color.text_gray);
        referenceLineData.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        this.weightParams.referenceLineList.add(referenceLineData);

        referenceLineData = new BTGrowthReferenceLineData();
        referenceLineData.referenceLabel = "3%";
        referenceLineData.data = new BTLineChartData();
        referenceLineData.data.dataList = Utility.cloneLineViewData(weightP3, getContext());
        referenceLineData.data.lineColor = getResources().getColor(R.color.text_gray);
        referenceLineData.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        this.weightParams.referenceLineList.add(referenceLineData);

        referenceLineData = new BTGrowthReferenceLineData();
        referenceLineData.referenceLabel = "97%";
        referenceLineData.data = new BTLineChartData();
        referenceLineData.data.dataList = Utility.cloneLineViewData(lengthP97, getContext());
        referenceLineData.data.lineColor = getResources().getColor(R.color.text_gray);
        referenceLineData.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        this.heightParams.referenceLineList.add(referenceLineData);

        referenceLineData = new BTGrowthReferenceLineData();
        referenceLineData.referenceLabel = "50%";
        referenceLineData.data = new BTLineChartData();
        referenceLineData.data.dataList = Utility.cloneLineViewData(lengthP50, getContext());
        referenceLineData.data.lineColor = getResources().getColor(R.color.text_gray);
        referenceLineData.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        this.heightParams.referenceLineList.add(referenceLineData);

        referenceLineData = new BTGrowthReferenceLineData();
        referenceLineData.referenceLabel = "3%";
        referenceLineData.data = new BTLineChartData();
        referenceLineData.data.dataList = Utility.cloneLineViewData(lengthP3, getContext());
        referenceLineData.data.lineColor = getResources().getColor(R.color.text_gray);
        referenceLineData.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        this.heightParams.referenceLineList.add(referenceLineData);

        referenceLineData = new BTGrowthReferenceLineData();
        referenceLineData.referenceLabel = "97%";
        referenceLineData.data = new BTLineChartData();
        referenceLineData.data.dataList = Utility.cloneLineViewData(headP97, getContext());
        referenceLineData.data.lineColor = getResources().getColor(R.color.text_gray);
        referenceLineData.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        this.headParams.referenceLineList.add(referenceLineData);

        referenceLineData = new BTGrowthReferenceLineData();
        referenceLineData.referenceLabel = "50%";
        referenceLineData.data = new BTLineChartData();
        referenceLineData.data.dataList = Utility.cloneLineViewData(headP50, getContext());
        referenceLineData.data.lineColor = getResources().getColor(R.color.text_gray);
        referenceLineData.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        this.headParams.referenceLineList.add(referenceLineData);

        referenceLineData = new BTGrowthReferenceLineData();
        referenceLineData.referenceLabel = "3%";
        referenceLineData.data = new BTLineChartData();
        referenceLineData.data.dataList = Utility.cloneLineViewData(headP3, getContext());
        referenceLineData.data.lineColor = getResources().getColor(R.color.text_gray);
        referenceLineData.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        this.headParams.referenceLineList.add(referenceLineData);

        referenceLineData = new BTGrowthReferenceLineData();
        referenceLineData.referenceLabel = "97%";
        referenceLineData.data = new BTLineChartData();
        referenceLineData.data.dataList = Utility.cloneLineViewData(bmiP97, getContext());
        referenceLineData.data.lineColor = getResources().getColor(R.color.text_gray);
        referenceLineData.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        this.bmiParams.referenceLineList.add(referenceLineData);

        referenceLineData = new BTGrowthReferenceLineData();
        referenceLineData.referenceLabel = "50%";
        referenceLineData.data = new BTLineChartData();
        referenceLineData.data.dataList = Utility.cloneLineViewData(bmiP50, getContext());
        referenceLineData.data.lineColor = getResources().getColor(R.color.text_gray);
        referenceLineData.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        this.bmiParams.referenceLineList.add(referenceLineData);

        referenceLineData = new BTGrowthReferenceLineData();
        referenceLineData.referenceLabel = "3%";
        referenceLineData.data = new BTLineChartData();
        referenceLineData.data.dataList = Utility.cloneLineViewData(bmiP3, getContext());
        referenceLineData.data.lineColor = getResources().getColor(R.color.text_gray);
        referenceLineData.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        this.bmiParams.referenceLineList.add(referenceLineData);

        // Reference lines are passed to the small views only after all twelve are built, in list
        // order, so each view receives 97%, 50% and 3% in turn.
        for (BTGrowthReferenceLineData referenceLine : this.weightParams.referenceLineList)
        {
            weightView.addReferenceLine(referenceLine);
        }

        for (BTGrowthReferenceLineData referenceLine : this.heightParams.referenceLineList)
        {
            heightView.addReferenceLine(referenceLine);
        }

        for (BTGrowthReferenceLineData referenceLine : this.headParams.referenceLineList)
        {
            headView.addReferenceLine(referenceLine);
        }

        for (BTGrowthReferenceLineData referenceLine : this.bmiParams.referenceLineList)
        {
            bmiView.addReferenceLine(referenceLine);
        }

        // The baby's own lines in all four charts use the color of the theme's text_purple
        // attribute.
        int thisBabyChartColor = Utility.getAttributeColor(R.attr.text_purple, getContext());

        // The weight series holds the records with a positive weight, each given query index 1.
        ArrayList<Growth> thisBabyData = new ArrayList<>();
        for (Growth growth : growthList) {
            if (growth.getWeight() != null && growth.getWeight().getValue() > 0) {
                // setQueryIndex changes the shared Growth object, and the later passes set 0, 2
                // and 3 on many of the same records. Each series is therefore converted by
                // cloneLineViewData before the next pass runs. If those calls were moved after the
                // loops, records with both length and weight would carry index 3 at conversion
                // time.
                growth.setQueryIndex(1);
                thisBabyData.add(growth);
            }
        }

        // The bar line and the line share the same color and width; the line settings are copied
        // from the bar settings.
        this.weightParams.growthLineData = new BTLineBarChartData();
        this.weightParams.growthLineData.barLineColor = thisBabyChartColor;
        this.weightParams.growthLineData.barLineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_line_width);
        this.weightParams.growthLineData.lineColor = this.weightParams.growthLineData.barLineColor;
        this.weightParams.growthLineData.lineWidth = this.weightParams.growthLineData.barLineWidth;
        this.weightParams.growthLineData.dataList = Utility.cloneLineViewData(thisBabyData, getContext());
        weightView.addGrowthLine(this.weightParams.growthLineData);

        // The length series holds the records with a positive length, using index 0.
        thisBabyData = new ArrayList<>();
        for (Growth growth : growthList) {
            if (growth.getLength() != null && growth.getLength().getValue() > 0) {
                growth.setQueryIndex(0);
                thisBabyData.add(growth);
            }
        }

        this.heightParams.growthLineData = new BTLineBarChartData();
        this.heightParams.growthLineData.barLineColor = thisBabyChartColor;
        this.heightParams.growthLineData.barLineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_line_width);
        this.heightParams.growthLineData.lineColor = this.heightParams.growthLineData.barLineColor;
        this.heightParams.growthLineData.lineWidth = this.heightParams.growthLineData.barLineWidth;
        this.heightParams.growthLineData.dataList = Utility.cloneLineViewData(thisBabyData, getContext());
        heightView.addGrowthLine(this.heightParams.growthLineData);

        // The head series holds the records with a positive head size, using index 2.
        thisBabyData = new ArrayList<>();
        for (Growth growth : growthList) {
            if (growth.getHead() != null && growth.getHead().getValue() > 0) {
                growth.setQueryIndex(2);
                thisBabyData.add(growth);
            }
        }

        this.headParams.growthLineData = new BTLineBarChartData();
        this.headParams.growthLineData.barLineColor = thisBabyChartColor;
        this.headParams.growthLineData.barLineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_line_width);
        this.headParams.growthLineData.lineColor = this.headParams.growthLineData.barLineColor;
        this.headParams.growthLineData.lineWidth = this.headParams.growthLineData.barLineWidth;
        this.headParams.growthLineData.dataList = Utility.cloneLineViewData(thisBabyData, getContext());
        headView.addGrowthLine(this.headParams.growthLineData);

        // The BMI series needs both a positive length and a positive weight, matching the BMI
        // range check above, and uses index 3.
        thisBabyData = new ArrayList<>();
        for (Growth growth : growthList) {
            if (growth.getLength() != null && growth.getLength().getValue() > 0 &&
                    growth.getWeight() != null && growth.getWeight().getValue() > 0) {
                growth.setQueryIndex(3);
                thisBabyData.add(growth);
            }
        }

        this.bmiParams.growthLineData = new BTLineBarChartData();
        this.bmiParams.growthLineData.barLineColor = thisBabyChartColor;
        this.bmiParams.growthLineData.barLineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_line_width);
        this.bmiParams.growthLineData.lineColor = this.bmiParams.growthLineData.barLineColor;
        this.bmiParams.growthLineData.lineWidth = this.bmiParams.growthLineData.barLineWidth;
        this.bmiParams.growthLineData.dataList = Utility.cloneLineViewData(thisBabyData, getContext());
        bmiView.addGrowthLine(this.bmiParams.growthLineData);
    }
}
