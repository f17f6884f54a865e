/*
 * Turns a child's length, head measure, weight or BMI at a given age index into a whole
 * percentile, and looks up the stored 3rd, 50th and 97th percentile reference values for that age.
 * Each reference curve is a raw resource of little-endian floats indexed by age. Its own getter
 * loads it on first use and caches it in a FloatBuffer field for the life of the instance. The
 * percentile methods pick the boy or girl tables and read the L, M and S values at the age. They
 * compute an LMS z-score in calcZScore and map it through the z-score table in zscore2Perc. Ages
 * outside 0 to DefaultMaxAge return -1 before any table is touched.
 */
package com.pelromex.babytracker_android.utility;

import android.content.Context;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.LengthMeasure;
import com.pelromex.babytracker_android.data_objects.WeightMeasure;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * An instance keeps every table it has loaded and never releases one. Reusing a single calculator
 * therefore avoids rereading resources on each call, while a fresh instance starts with all fields
 * null again.
 */
public class GrowthCalculator {

    /**
     * Shared by all instances. The loaders report read and close failures only through this logger
     * and then carry on, so such errors are visible in the log and nowhere else.
     */
    final static XLogger log = XLoggerFactory.getXLogger(GrowthCalculator.class);
    /**
     * Used only to reach Resources inside the loaders. Set once in the constructor and never
     * replaced.
     */
    private Context context;

    /**
     * Keeps the application context rather than the one passed in, so holding a calculator does
     * not keep an activity context alive. A null argument throws here, before any field is set.
     */
    public GrowthCalculator(Context context){
        this.context = context.getApplicationContext();
    }

    /**
     * Static, so it needs no instance and loads no table. It returns 0 when either raw value is 0,
     * which keeps a zero length out of the division below. The zero test uses getValue(), while
     * the formula uses getValueOnInternational().
     */
    public static float getBMIFromLength(LengthMeasure length, WeightMeasure weight){
        if(length.getValue() == 0 || weight.getValue() == 0){
            return 0;
        }else{
            float weightOnInternational = weight.getValueOnInternational();
            float lengthOnInternational = length.getValueOnInternational();
            // The length is divided by 100 before squaring. For example, a weight value of 6 and a
            // length value of 60 give 6 / (0.6 * 0.6) ≈ 16.67.
            return weightOnInternational / ((lengthOnInternational/100.0f) * (lengthOnInternational/100.0f));
        }
    }

    /**
     * Upper bound of the age index that every public lookup accepts. The resource names run from 0
     * to 1856, so 1856 is the last index each table is expected to hold. An age past the end of a
     * buffer would make get() throw IndexOutOfBoundsException.
     */
    private static final int DefaultMaxAge = 1856;
    /**
     * A z-score below this bound maps straight to 0 in zscore2Perc, and the table search is
     * skipped.
     */
    private static final float DefaultP3ZScore   = -1.881f;
    /**
     * A z-score above this bound maps straight to 100. Between the two bounds the table search
     * yields at most 97 and at least 3, so 0 and 100 come only from these cut-offs.
     */
    private static final float Defaultp97ZScore  =  1.881f;

    /**
     * Resource read by getPercentTable. zscore2Perc reads only its first 47 floats, so the file
     * must hold at least 188 bytes.
     */
    private static final int ZScore2PercentileFileName = R.raw.zscore2percentile;

    /**
     * Length and head come as M and S tables only. Their percentile methods pass L as 1.
     */
    private static final int MLengthBoyFileName  = R.raw.m_length_boy_0_1856;
    private static final int SLengthBoyFileName  = R.raw.s_length_boy_0_1856;
    private static final int MLengthGirlFileName = R.raw.m_length_girl_0_1856;
    private static final int SLengthGirlFileName = R.raw.s_length_girl_0_1856;

    /**
     * These curves are returned as stored by the getP*LengthInCMForAge methods, with no z-score
     * step.
     */
    private static final int P3LengthBoyFileName    = R.raw.p3_length_boy_0_1856;
    private static final int P3LengthGirlFileName   = R.raw.p3_length_girl_0_1856;
    private static final int P97LengthBoyFileName   = R.raw.p97_length_boy_0_1856;
    private static final int P97LengthGirlFileName  = R.raw.p97_length_girl_0_1856;
    private static final int P50LengthBoyFileName   = R.raw.p50_length_boy_0_1856;
    private static final int P50LengthGirlFileName  = R.raw.p50_length_girl_0_1856;

    /**
     * Weight and BMI also have an L table, because their z-score raises value / M to a power that
     * varies with age.
     */
    private static final int LWeightBoyFileName  = R.raw.l_weight_boy_0_1856;
    private static final int MWeightBoyFileName  = R.raw.m_weight_boy_0_1856;
    private static final int SWeightBoyFileName  = R.raw.s_weight_boy_0_1856;
    private static final int LWeightGirlFileName = R.raw.l_weight_girl_0_1856;
    private static final int MWeightGirlFileName = R.raw.m_weight_girl_0_1856;
    private static final int SWeightGirlFileName = R.raw.s_weight_girl_0_1856;

    /**
     * Weight reference curves behind the getP*WeightInKGForAge methods.
     */
    private static final int P3WeightBoyFileName   = R.raw.p3_weight_boy_0_1856;
    private static final int P3WeightGirlFileName  = R.raw.p3_weight_girl_0_1856;
    private static final int P97WeightBoyFileName  = R.raw.p97_weight_boy_0_1856;
    private static final int P97WeightGirlFileName = R.raw.p97_weight_girl_0_1856;
    private static final int P50WeightBoyFileName  = R.raw.p50_weight_boy_0_1856;
    private static final int P50WeightGirlFileName = R.raw.p50_weight_girl_0_1856;

    /**
     * Head M and S tables, used with L held at 1 like the length tables.
     */
    private static final int MHeadBoyFileName  = R.raw.m_head_boy_0_1856;
    private static final int SHeadBoyFileName  = R.raw.s_head_boy_0_1856;
    private static final int MHeadGirlFileName = R.raw.m_head_girl_0_1856;
    private static final int SHeadGirlFileName = R.raw.s_head_girl_0_1856;

    /**
     * Head reference curves for the 3rd, 97th and 50th percentile lookups.
     */
    private static final int P3HeadBoyFileName   = R.raw.p3_head_boy_0_1856;
    private static final int P3HeadGirlFileName  = R.raw.p3_head_girl_0_1856;
    private static final int P97HeadBoyFileName  = R.raw.p97_head_boy_0_1856;
    private static final int P97HeadGirlFileName = R.raw.p97_head_girl_0_1856;
    private static final int P50HeadBoyFileName  = R.raw.p50_head_boy_0_1856;
    private static final int P50HeadGirlFileName = R.raw.p50_head_girl_0_1856;

    /**
     * BMI L, M and S tables read by getBMIPercentile(float, int, boolean).
     */
    private static final int LBMIBoyFileName  = R.raw.l_bmi_boy_0_1856;
    private static final int MBMIBoyFileName  = R.raw.m_bmi_boy_0_1856;
    private static final int SBMIBoyFileName  = R.raw.s_bmi_boy_0_1856;
    private static final int LBMIGirlFileName = R.raw.l_bmi_girl_0_1856;
    private static final int MBMIGirlFileName = R.raw.m_bmi_girl_0_1856;
    private static final int SBMIGirlFileName = R.raw.s_bmi_girl_0_1856;

    /**
     * BMI reference curves returned unchanged by getP3BMIForAge and its siblings.
     */
    private static final int P3BMIBoyFileName   = R.raw.p3_bmi_boy_0_1856;
    private static final int P3BMIGirlFileName  = R.raw.p3_bmi_girl_0_1856;
    private static final int P97BMIBoyFileName  = R.raw.p97_bmi_boy_0_1856;
    private static final int P97BMIGirlFileName = R.raw.p97_bmi_girl_0_1856;
    private static final int P50BMIBoyFileName  = R.raw.p50_bmi_boy_0_1856;
    private static final int P50BMIGirlFileName = R.raw.p50_bmi_girl_0_1856;

    /**
     * Each FloatBuffer field caches one decoded resource. Null means either "not loaded yet" or
     * "the last load failed", and the matching getter retries on its next call in both cases.
     */
    private FloatBuffer percentTable        = null;
    private FloatBuffer mLengthBoy          = null;
    private FloatBuffer sLengthBoy          = null;
    private FloatBuffer mLengthGirl         = null;
    private FloatBuffer sLengthGirl         = null;

    /**
     * Reference-curve caches for length. Each one is loaded only when a lookup for that sex and
     * percentile first runs.
     */
    private FloatBuffer p3LengthBoy         = null;
    private FloatBuffer p3LengthGirl        = null;
    private FloatBuffer p97LengthBoy        = null;
    private FloatBuffer p97LengthGirl       = null;
    private FloatBuffer p50LengthBoy        = null;
    private FloatBuffer p50LengthGirl       = null;

    /**
     * Weight caches. Unlike length, weight also keeps an L table for each sex.
     */
    private FloatBuffer lWeightBoy          = null;
    private FloatBuffer lWeightGirl         = null;
    private FloatBuffer mWeightBoy          = null;
    private FloatBuffer sWeightBoy          = null;
    private FloatBuffer mWeightGirl         = null;
    private FloatBuffer sWeightGirl         = null;

    private FloatBuffer p3WeightBoy         = null;
    private FloatBuffer p3WeightGirl        = null;
    private FloatBuffer p97WeightBoy        = null;
    private FloatBuffer p97WeightGirl       = null;
    private FloatBuffer p50WeightBoy        = null;
    private FloatBuffer p50WeightGirl       = null;

    /**
     * Head caches, mirroring the length M and S layout.
     */
    private FloatBuffer mHeadBoy            = null;
    private FloatBuffer sHeadBoy            = null;
    private FloatBuffer mHeadGirl           = null;
    private FloatBuffer sHeadGirl           = null;

    private FloatBuffer p3HeadBoy           = null;
    private FloatBuffer p3HeadGirl          = null;
    private FloatBuffer p97HeadBoy          = null;
    private FloatBuffer p97HeadGirl         = null;
    private FloatBuffer p50HeadBoy          = null;
    private FloatBuffer p50HeadGirl         = null;

    /**
     * BMI L, M and S caches, filled only by getBMIPercentile.
     */
    private FloatBuffer lBMIBoy             = null;
    private FloatBuffer lBMIGirl            = null;
    private FloatBuffer mBMIBoy             = null;
    private FloatBuffer sBMIBoy             = null;
    private FloatBuffer mBMIGirl            = null;
    private FloatBuffer sBMIGirl            = null;

    /**
     * BMI reference-curve caches, filled only by the getP*BMIForAge methods.
     */
    private FloatBuffer p3BMIBoy             = null;
    private FloatBuffer p3BMIGirl            = null;
    private FloatBuffer p97BMIBoy            = null;
    private FloatBuffer p97BMIGirl           = null;
    private FloatBuffer p50BMIBoy             = null;
    private FloatBuffer p50BMIGirl            = null;

    /**
     * Loads the z-score table once and caches it. Every other get* loader below follows the same
     * steps with a different resource and field, so these notes hold for all of them.
     */
    private FloatBuffer getPercentTable(){
        // The null check is the whole cache: after a successful load the resource is not read
        // again for this instance. There is no locking, so concurrent first calls may each read
        // the file, and the last assignment stays.
        if(this.percentTable == null){
            byte[] fileContent = null;
            InputStream is = null;
            // Any exception from opening or reading is caught and logged. fileContent then stays
            // null, and so does the field.
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.ZScore2PercentileFileName);
                // The buffer is sized from available(), and a single read() is expected to fill
                // it. The size check below rejects a short read instead of keeping a partly filled
                // array.
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                // On a size mismatch only an error is logged. Nothing is thrown, and the method
                // goes on to return null.
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                // Renders the full stack trace as text, so it goes into the same log entry as the
                // message.
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                // is is null only when openRawResource itself threw. In every other case the
                // stream is closed, even after a failed or short read.
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        // A close failure is logged and ignored. Bytes already read and checked
                        // are still used below.
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            // The FloatBuffer is a view over the byte array, read little-endian, four bytes per
            // float. A 188-byte file gives 47 floats, indices 0 to 46.
            if(fileContent != null) {
                this.percentTable = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        // Returns null when loading failed. zscore2Perc calls get() on the result directly, so a
        // failed load surfaces there as a NullPointerException.
        return this.percentTable;
    }
    /**
     * Boys' length M table. getLengthPercentile divides the measured length by the entry at index
     * age.
     */
    private FloatBuffer getmLengthBoy(){
        if(this.mLengthBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.MLengthBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.mLengthBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.mLengthBoy;
    }
    /**
     * Boys' length S table. With L at 1, the z-score in getLengthPercentile becomes (length / M -
     * 1) / S, using this entry at index age.
     */
    private FloatBuffer getsLengthBoy(){
        if(this.sLengthBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.SLengthBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.sLengthBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.sLengthBoy;
    }
    /**
     * Girls' length M table, chosen when isBoy is false. The same age index is used for either
     * sex, so both files must cover the same range.
     */
    private FloatBuffer getmLengthGirl(){
        if(this.mLengthGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.MLengthGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.mLengthGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.mLengthGirl;
    }
    /**
     * Girls' length S table, read at the same age index as getmLengthGirl in getLengthPercentile.
     */
    private FloatBuffer getsLengthGirl(){
        if(this.sLengthGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.SLengthGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.sLengthGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.sLengthGirl;
    }

    /**
     * Boys' 3rd-percentile length curve. getP3LengthInCMForAge returns the entry at index age
     * directly, and getP3LengthForAge wraps that number.
     */
    private FloatBuffer getP3LengthBoy(){
        if(this.p3LengthBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P3LengthBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p3LengthBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p3LengthBoy;
    }
    /**
     * Girls' 3rd-percentile length curve, read by getP3LengthInCMForAge when isBoy is false.
     */
    private FloatBuffer getP3LengthGirl(){
        if(this.p3LengthGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P3LengthGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p3LengthGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p3LengthGirl;
    }
    /**
     * Boys' 97th-percentile length curve for getP97LengthInCMForAge. No z-score is computed for
     * these values.
     */
    private FloatBuffer getP97LengthBoy(){
        if(this.p97LengthBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P97LengthBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p97LengthBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p97LengthBoy;
    }
    /**
     * Girls' 97th-percentile length curve. Indexing past the file's last float throws
     * IndexOutOfBoundsException, and the DefaultMaxAge check in the caller stops ages above 1856
     * before they get here.
     */
    private FloatBuffer getP97LengthGirl(){
        if(this.p97LengthGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P97LengthGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p97LengthGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p97LengthGirl;
    }
    /**
     * Boys' 50th-percentile length curve, behind getP50LengthInCMForAge and getP50LengthForAge.
     */
    private FloatBuffer getP50LengthBoy(){
        if(this.p50LengthBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P50LengthBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p50LengthBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p50LengthBoy;
    }
    /**
     * Girls' 50th-percentile length curve. The boy or girl choice is made in the caller, so each
     * getter stays tied to exactly one resource.
     */
    private FloatBuffer getP50LengthGirl(){
        if(this.p50LengthGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P50LengthGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p50LengthGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p50LengthGirl;
    }

    /**
     * Boys' weight L table. getWeightPercentile passes its entry at index age as the power in
     * calcZScore, unlike length and head, where the power is fixed at 1.
     */
    private FloatBuffer getlWeightBoy() {
        if(this.lWeightBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.LWeightBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.lWeightBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.lWeightBoy;
    }
    /**
     * Girls' weight L table, chosen in getWeightPercentile when isBoy is false.
     */
    private FloatBuffer getlWeightGirl() {
        if(this.lWeightGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.LWeightGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.lWeightGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.lWeightGirl;
    }
    /**
     * Boys' weight M table. weightKg is divided by its entry at index age before being raised to
     * the L power.
     */
    private FloatBuffer getmWeightBoy() {
        if(this.mWeightBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.MWeightBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.mWeightBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.mWeightBoy;
    }
    /**
     * Boys' weight S table. Its entry is multiplied by L in the z-score denominator.
     */
    private FloatBuffer getsWeightBoy() {
        if(this.sWeightBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.SWeightBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.sWeightBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.sWeightBoy;
    }
    /**
     * Girls' weight M table, read at the same age index as getlWeightGirl and getsWeightGirl.
     */
    private FloatBuffer getmWeightGirl() {
        if(this.mWeightGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.MWeightGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.mWeightGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.mWeightGirl;
    }
    /**
     * Girls' weight S table, the last of the three values getWeightPercentile reads for a girl.
     * Each of the three tables is loaded on its own first use.
     */
    private FloatBuffer getsWeightGirl() {
        if(this.sWeightGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.SWeightGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.sWeightGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.sWeightGirl;
    }

    /**
     * Boys' 3rd-percentile weight curve, returned unchanged by getP3WeightInKGForAge.
     */
    private FloatBuffer getP3WeightBoy() {
        if(this.p3WeightBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P3WeightBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p3WeightBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p3WeightBoy;
    }
    /**
     * Girls' 3rd-percentile weight curve. getP3WeightForAge wraps the looked-up number in a
     * WeightMeasure.
     */
    private FloatBuffer getP3WeightGirl() {
        if(this.p3WeightGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P3WeightGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p3WeightGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p3WeightGirl;
    }
    /**
     * Boys' 97th-percentile weight curve for getP97WeightInKGForAge.
     */
    private FloatBuffer getP97WeightBoy() {
        if(this.p97WeightBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P97WeightBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p97WeightBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p97WeightBoy;
    }
    /**
     * Girls' 97th-percentile weight curve. Callers use the absolute get(age), which leaves the
     * buffer position untouched, so repeated lookups on the cached buffer do not shift one
     * another.
     */
    private FloatBuffer getP97WeightGirl() {
        if(this.p97WeightGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P97WeightGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p97WeightGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p97WeightGirl;
    }
    /**
     * Boys' 50th-percentile weight curve, used by getP50WeightInKGForAge and getP50WeightForAge.
     */
    private FloatBuffer getP50WeightBoy() {
        if(this.p50WeightBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P50WeightBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p50WeightBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p50WeightBoy;
    }
    /**
     * Girls' 50th-percentile weight curve. Like the other reference curves, it is loaded only when
     * a girl's median weight is first requested.
     */
    private FloatBuffer getP50WeightGirl() {
        if(this.p50WeightGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P50WeightGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p50WeightGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p50WeightGirl;
    }

    /**
     * Boys' head M table. getHeadPercentile divides the measured CC by its entry at index age.
     */
    private FloatBuffer getmHeadBoy(){
        if(this.mHeadBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.MHeadBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.mHeadBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.mHeadBoy;
    }
    /**
     * Boys' head S table, the scale in getHeadPercentile's z-score, with L held at 1.
     */
    private FloatBuffer getsHeadBoy(){
        if(this.sHeadBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.SHeadBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.sHeadBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.sHeadBoy;
    }
    /**
     * Girls' head M table, read when getHeadPercentile gets isBoy as false.
     */
    private FloatBuffer getmHeadGirl(){
        if(this.mHeadGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.MHeadGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.mHeadGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.mHeadGirl;
    }
    /**
     * Girls' head S table, paired with getmHeadGirl at the same index.
     */
    private FloatBuffer getsHeadGirl(){
        if(this.sHeadGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.SHeadGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.sHeadGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.sHeadGirl;
    }

    /**
     * Boys' 3rd-percentile head curve, read directly by getP3HeadInCMForAge.
     */
    private FloatBuffer getP3HeadBoy(){
        if(this.p3HeadBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P3HeadBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p3HeadBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p3HeadBoy;
    }
    /**
     * Girls' 3rd-percentile head curve. getP3HeadForAge turns the number into a LengthMeasure.
     */
    private FloatBuffer getP3HeadGirl(){
        if(this.p3HeadGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P3HeadGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p3HeadGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p3HeadGirl;
    }
    /**
     * Boys' 97th-percentile head curve for getP97HeadInCMForAge.
     */
    private FloatBuffer getP97HeadBoy(){
        if(this.p97HeadBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P97HeadBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p97HeadBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p97HeadBoy;
    }
    /**
     * Girls' 97th-percentile head curve for getP97HeadInCMForAge when isBoy is false.
     */
    private FloatBuffer getP97HeadGirl(){
        if(this.p97HeadGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P97HeadGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p97HeadGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p97HeadGirl;
    }
    /**
     * Boys' 50th-percentile head curve, behind getP50HeadInCMForAge.
     */
    private FloatBuffer getP50HeadBoy(){
        if(this.p50HeadBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P50HeadBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p50HeadBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p50HeadBoy;
    }
    /**
     * Girls' 50th-percentile head curve, behind getP50HeadInCMForAge and getP50HeadForAge.
     */
    private FloatBuffer getP50HeadGirl(){
        if(this.p50HeadGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P50HeadGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p50HeadGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p50HeadGirl;
    }

    /**
     * Boys' BMI L table, the per-age power that getBMIPercentile passes to calcZScore.
     */
    private FloatBuffer getlBMIBoy() {
        if(this.lBMIBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.LBMIBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.lBMIBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.lBMIBoy;
    }
    /**
     * Girls' BMI L table for getBMIPercentile.
     */
    private FloatBuffer getlBMIGirl() {
        if(this.lBMIGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.LBMIGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.lBMIGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.lBMIGirl;
    }
    /**
     * Boys' BMI M table. A BMI such as the one from getBMIFromLength is divided by its entry at
     * index age.
     */
    private FloatBuffer getmBMIBoy() {
        if(this.mBMIBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.MBMIBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.mBMIBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.mBMIBoy;
    }
    /**
     * Boys' BMI S table, used in the z-score denominator together with L.
     */
    private FloatBuffer getsBMIBoy() {
        if(this.sBMIBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.SBMIBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.sBMIBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.sBMIBoy;
    }
    /**
     * Girls' BMI M table, read at the same age index as the girls' L and S BMI tables.
     */
    private FloatBuffer getmBMIGirl() {
        if(this.mBMIGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.MBMIGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.mBMIGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.mBMIGirl;
    }
    /**
     * Girls' BMI S table, the last of the three per-sex tables that getBMIPercentile loads.
     */
    private FloatBuffer getsBMIGirl() {
        if(this.sBMIGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.SBMIGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.sBMIGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.sBMIGirl;
    }

    /**
     * Boys' 3rd-percentile BMI curve, returned by getP3BMIForAge. Unlike length, head and weight,
     * this file has no Measure-returning wrapper for BMI curves.
     */
    private FloatBuffer getP3BMIBoy() {
        if(this.p3BMIBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P3BMIBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p3BMIBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p3BMIBoy;
    }
    /**
     * Girls' 3rd-percentile BMI curve for getP3BMIForAge.
     */
    private FloatBuffer getP3BMIGirl() {
        if(this.p3BMIGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P3BMIGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p3BMIGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p3BMIGirl;
    }
    /**
     * Boys' 97th-percentile BMI curve for getP97BMIForAge.
     */
    private FloatBuffer getP97BMIBoy() {
        if(this.p97BMIBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P97BMIBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p97BMIBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p97BMIBoy;
    }
    /**
     * Girls' 97th-percentile BMI curve for getP97BMIForAge.
     */
    private FloatBuffer getP97BMIGirl() {
        if(this.p97BMIGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P97BMIGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p97BMIGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p97BMIGirl;
    }
    /**
     * Boys' 50th-percentile BMI curve for getP50BMIForAge.
     */
    private FloatBuffer getP50BMIBoy() {
        if(this.p50BMIBoy == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P50BMIBoyFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p50BMIBoy = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p50BMIBoy;
    }
    /**
     * Girls' 50th-percentile BMI curve for getP50BMIForAge.
     */
    private FloatBuffer getP50BMIGirl() {
        if(this.p50BMIGirl == null){
            byte[] fileContent = null;
            InputStream is = null;
            try {
                is = this.context.getResources().openRawResource(GrowthCalculator.P50BMIGirlFileName);
                byte[] bytes = new byte[is.available()];
                int size = is.read(bytes);
                if(size == bytes.length)
                    fileContent = bytes;
                else
                    log.error("read size is wrong");
            }catch (Exception e){
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String errorText = errors.toString();
                log.error(e.getMessage() + "\r\n" + errorText);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        log.error("can't close stream, {}", e.getMessage());
                    }
                }
            }
            if(fileContent != null) {
                this.p50BMIGirl = ByteBuffer.wrap(fileContent).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            }
        }
        return this.p50BMIGirl;
    }

    // LMS z-score: ((value / M)^L - 1) / (S * L)
    private float calcZScore(float value, float m, float s, float l){
        // With l at 1 this reduces to (value / m - 1) / s. For example, value 51, m 50 and s 0.04
        // give (1.02 - 1) / 0.04 = 0.5. Math.pow works in double, and the result is cast back to
        // float before the subtraction.
        return ((float) Math.pow(value/m, l) - 1.0f)/(s * l);
    }

    /**
     * Maps a z-score to a whole percentile by finding the nearest absolute z in the table and
     * mirroring the result around 50. The return lines show that table entry i stands for 50 + i
     * above the median and 50 - i below it.
     */
    private int zscore2Perc(float zscore){
        // Holds the offset from 50, not the final result. Only the last branch turns it into a
        // percentile.
        int percentile = 0;
        // Values beyond the bounds return 0 or 100 at once, so they never reach the table. A z of
        // exactly -1.881 or 1.881 still goes through the search.
        if(zscore < GrowthCalculator.DefaultP3ZScore){
            return 0;
        }
        if(zscore > GrowthCalculator.Defaultp97ZScore){
            return 100;
        }
        // The sign is saved here because the search below works on the absolute value. At the end
        // the sign decides whether the offset is added to 50 or taken from it.
        float originZScore = zscore;
        // An exact zero returns the median without loading the table.
        if(originZScore == 0.0f){
            return 50;
        }else if(originZScore > 0.0f){
        }else{
            zscore = -zscore;
        }
        // index is declared outside the loop because its final value, from 0 to 47, selects the
        // case that follows.
        int index = 0;
        float diff = 0.0f;
        // Linear scan of the first 47 entries, which must be ascending for the first entry not
        // below |z| to bound it from above. The loop stops there with diff = |z| - entry, which is
        // at or below 0.
        for (index = 0; index < 47; ++index){
            diff = zscore - this.getPercentTable().get(index);
            if(diff <= 0.0f)
                break;
        }
        // No entry reached |z|, so the offset is capped at 47, giving 97 for a positive z or 3 for
        // a negative one.
        if(index == 47){
            percentile = 47;
        }else{
            // An exact match uses that index as the offset.
            if(diff == 0.0f){
                percentile = index;
            }else if(index == 0){
                // |z| lies below the first entry, so the offset is 0 and the result is 50.
                percentile = 0;
            }else{
                // Otherwise |z| lies between entry index-1 and entry index, and the closer one
                // wins. For example, if entries 9 and 10 were 0.24 and 0.26, a z of 0.255 gives
                // diff -0.005 and lowerDiff 0.015, so the offset is 10 and the result 60. A z of
                // -0.255 gives 40.
                float lowerDiff = zscore - this.getPercentTable().get(index-1);
                if(lowerDiff > 0){
                    if(diff < 0){
                        // -diff is the distance up to entry index, and lowerDiff is the distance
                        // down to entry index-1. The lower index is chosen only when the upper
                        // distance is strictly larger, so a tie goes to the upper entry.
                        if(-diff > lowerDiff){
                            percentile = index - 1;
                        }else{
                            percentile = index;
                        }
                    }else{
                        percentile = index;
                    }
                }else{
                    percentile = index - 1;
                }
            }
        }
        // A positive z adds the offset and a negative z subtracts it, so z-scores of equal size
        // and opposite sign give results mirrored around 50.
        if(originZScore > 0.0f){
            return percentile + 50;
        }else{
            return 50 - percentile;
        }
    }

    /**
     * Returns -1 for an age outside 0 to DefaultMaxAge. Otherwise it returns a percentile from 0
     * to 100 for the length, measured against the M and S tables of the chosen sex at that age
     * index.
     */
    public int getLengthPercentile(float lengthCm, int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1;
        }else{
            FloatBuffer m = isBoy? this.getmLengthBoy() : this.getmLengthGirl();
            FloatBuffer s = isBoy? this.getsLengthBoy() : this.getsLengthGirl();
            // L is passed as 1, so the power step leaves value / M unchanged and the z-score is
            // linear in the length. For example, M 50 and S 0.04 put a length of 48 at (0.96 - 1)
            // / 0.04 = -1.0.
            float zscore = this.calcZScore(lengthCm, m.get(age), s.get(age), 1.0f);
            return this.zscore2Perc(zscore);
        }
    }

    /**
     * Same flow as getLengthPercentile, using the head tables. getHeadMeasurePercentile supplies
     * CC from a LengthMeasure.
     */
    public int getHeadPercentile(float CC, int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1;
        }else{
            FloatBuffer m = isBoy? this.getmHeadBoy() : this.getmHeadGirl();
            FloatBuffer s = isBoy? this.getsHeadBoy() : this.getsHeadGirl();
            float zscore = this.calcZScore(CC, m.get(age), s.get(age), 1.0f);
            return this.zscore2Perc(zscore);
        }
    }

    /**
     * Unlike length and head, all three of L, M and S are looked up here, so the power in the
     * z-score changes with age. Only the tables of the chosen sex are loaded.
     */
    public int getWeightPercentile(float weightKg, int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1;
        }else{
            FloatBuffer l = isBoy? this.getlWeightBoy() : this.getlWeightGirl();
            FloatBuffer m = isBoy? this.getmWeightBoy() : this.getmWeightGirl();
            FloatBuffer s = isBoy? this.getsWeightBoy() : this.getsWeightGirl();
            // All three values are read at the same index, so the L, M and S files must line up
            // age for age.
            float lage = l.get(age);
            float mage = m.get(age);
            float sage = s.get(age);
            float zscore = this.calcZScore(weightKg, mage, sage, lage);
            return this.zscore2Perc(zscore);
        }
    }

    /**
     * BMI version of getWeightPercentile. It returns the same -1 for an out-of-range age and
     * computes the same L, M, S z-score, here against the BMI tables.
     */
    public int getBMIPercentile(float bmi, int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1;
        }else{
            FloatBuffer l = isBoy? this.getlBMIBoy() : this.getlBMIGirl();
            FloatBuffer m = isBoy? this.getmBMIBoy() : this.getmBMIGirl();
            FloatBuffer s = isBoy? this.getsBMIBoy() : this.getsBMIGirl();
            float lage = l.get(age);
            float mage = m.get(age);
            float sage = s.get(age);
            float zscore = this.calcZScore(bmi, mage, sage, lage);
            return this.zscore2Perc(zscore);
        }
    }

    /**
     * Unwraps the measure through getValueOnInternational(). The age range check and the
     * percentile mapping are those of getLengthPercentile.
     */
    public int getLengthMeasurePercentile(LengthMeasure length, int age, boolean isBoy){
        return this.getLengthPercentile(length.getValueOnInternational(), age, isBoy);
    }

    /**
     * Passes the head measure's international value to getHeadPercentile. A null head throws here,
     * before the age is checked.
     */
    public int getHeadMeasurePercentile(LengthMeasure head, int age, boolean isBoy){
        return this.getHeadPercentile(head.getValueOnInternational(), age, isBoy);
    }

    /**
     * Passes the weight's international value to getWeightPercentile, which applies the same -1
     * rule for a bad age.
     */
    public int getWeightMeasurePercentile(WeightMeasure weight, int age, boolean isBoy){
        return this.getWeightPercentile(weight.getValueOnInternational(), age, isBoy);
    }

    /**
     * Two cases return -1: a zero raw length or weight here, and an out-of-range age inside the
     * float overload. Because the same zero test runs first, getBMIFromLength is never called here
     * with a zero value.
     */
    public int getBMIPercentile(LengthMeasure length, WeightMeasure weight, int age, boolean isBoy){
        if(length.getValue() == 0 || weight.getValue() == 0){
            return -1;
        }else{
            float bmi = getBMIFromLength(length, weight);
            return this.getBMIPercentile(bmi, age, isBoy);
        }
    }

    /**
     * Returns -1.0 for an out-of-range age, so callers must check for it before using the value as
     * a length. Otherwise it returns the stored 3rd-percentile value at that index.
     */
    public float getP3LengthInCMForAge(int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1.0f;
        }else{
            FloatBuffer length = isBoy? this.getP3LengthBoy():getP3LengthGirl();
            return length.get(age);
        }
    }
    /**
     * Same range rule and -1.0 sentinel, reading the 97th-percentile length curve of the chosen
     * sex.
     */
    public float getP97LengthInCMForAge(int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1.0f;
        }else{
            FloatBuffer length = isBoy? this.getP97LengthBoy():getP97LengthGirl();
            return length.get(age);
        }
    }
    /**
     * Median length at the age index, or -1.0 when the age falls outside 0 to DefaultMaxAge.
     */
    public float getP50LengthInCMForAge(int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1.0f;
        }else{
            FloatBuffer length = isBoy? this.getP50LengthBoy():getP50LengthGirl();
            return length.get(age);
        }
    }

    /**
     * 3rd-percentile head value at the age index, with the -1.0 sentinel for a bad age. The local
     * is named length, but it holds a head curve.
     */
    public float getP3HeadInCMForAge(int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1.0f;
        }else{
            FloatBuffer length = isBoy? this.getP3HeadBoy():getP3HeadGirl();
            return length.get(age);
        }
    }
    /**
     * 97th-percentile head value at the age index, with the same -1.0 sentinel.
     */
    public float getP97HeadInCMForAge(int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1.0f;
        }else{
            FloatBuffer length = isBoy? this.getP97HeadBoy():getP97HeadGirl();
            return length.get(age);
        }
    }
    /**
     * Median head value at the age index. The result is a stored number, not computed from M.
     */
    public float getP50HeadInCMForAge(int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1.0f;
        }else{
            FloatBuffer length = isBoy? this.getP50HeadBoy():getP50HeadGirl();
            return length.get(age);
        }
    }

    /**
     * 3rd-percentile weight at the age index, or -1.0 when the age is out of range.
     */
    public float getP3WeightInKGForAge(int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1.0f;
        }else{
            FloatBuffer weight = isBoy? this.getP3WeightBoy():getP3WeightGirl();
            return weight.get(age);
        }
    }
    /**
     * 97th-percentile weight at the age index, or -1.0 when the age is out of range.
     */
    public float getP97WeightInKGForAge(int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1.0f;
        }else{
            FloatBuffer weight = isBoy? this.getP97WeightBoy():getP97WeightGirl();
            return weight.get(age);
        }
    }
    /**
     * Median weight at the age index. Only the boy or girl file asked for is loaded.
     */
    public float getP50WeightInKGForAge(int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1.0f;
        }else{
            FloatBuffer weight = isBoy? this.getP50WeightBoy():getP50WeightGirl();
            return weight.get(age);
        }
    }

    /**
     * 3rd-percentile BMI at the age index, or -1.0 for an out-of-range age.
     */
    public float getP3BMIForAge(int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1.0f;
        }else{
            FloatBuffer bmi = isBoy? this.getP3BMIBoy():getP3BMIGirl();
            return bmi.get(age);
        }
    }
    /**
     * 97th-percentile BMI at the age index, with the same -1.0 sentinel.
     */
    public float getP97BMIForAge(int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1.0f;
        }else{
            FloatBuffer bmi = isBoy? this.getP97BMIBoy():getP97BMIGirl();
            return bmi.get(age);
        }
    }
    /**
     * Median BMI at the age index, read from the stored curve rather than derived from the BMI M
     * table.
     */
    public float getP50BMIForAge(int age, boolean isBoy){
        if(age > GrowthCalculator.DefaultMaxAge || age < 0){
            return -1.0f;
        }else{
            FloatBuffer bmi = isBoy? this.getP50BMIBoy():getP50BMIGirl();
            return bmi.get(age);
        }
    }

    /**
     * The value is set as read from the table, with the English-measure flag cleared. An
     * out-of-range age is not rejected here, so it yields a measure holding -1.0.
     */
    public LengthMeasure getP3LengthForAge(int age, boolean isBoy){
        LengthMeasure length = new LengthMeasure(false);
        length.setEnglishMeasure(false);
        length.setValue(this.getP3LengthInCMForAge(age, isBoy));
        return length;
    }

    /**
     * Wraps the 97th-percentile length. A bad age again yields a measure holding -1.0 rather than
     * an exception.
     */
    public LengthMeasure getP97LengthForAge(int age, boolean isBoy){
        LengthMeasure length = new LengthMeasure(false);
        length.setEnglishMeasure(false);
        length.setValue(this.getP97LengthInCMForAge(age, isBoy));
        return length;
    }

    /**
     * Wraps the median length. The flag is cleared after construction, whatever the constructor
     * argument set.
     */
    public LengthMeasure getP50LengthForAge(int age, boolean isBoy){
        LengthMeasure length = new LengthMeasure(false);
        length.setEnglishMeasure(false);
        length.setValue(this.getP50LengthInCMForAge(age, isBoy));
        return length;
    }

    /**
     * Head curves are wrapped in LengthMeasure too. A measure holding -1.0 signals an out-of-range
     * age.
     */
    public LengthMeasure getP3HeadForAge(int age, boolean isBoy){
        LengthMeasure head = new LengthMeasure(false);
        head.setEnglishMeasure(false);
        head.setValue(this.getP3HeadInCMForAge(age, isBoy));
        return head;
    }

    /**
     * Wraps the 97th-percentile head value, with the English-measure flag cleared.
     */
    public LengthMeasure getP97HeadForAge(int age, boolean isBoy){
        LengthMeasure head = new LengthMeasure(false);
        head.setEnglishMeasure(false);
        head.setValue(this.getP97HeadInCMForAge(age, isBoy));
        return head;
    }

    /**
     * Wraps the median head value. Only the getP50HeadInCMForAge lookup decides the number.
     */
    public LengthMeasure getP50HeadForAge(int age, boolean isBoy){
        LengthMeasure head = new LengthMeasure(false);
        head.setEnglishMeasure(false);
        head.setValue(this.getP50HeadInCMForAge(age, isBoy));
        return head;
    }

    /**
     * Wraps the 3rd-percentile weight in a WeightMeasure. For an out-of-range age the measure
     * holds -1.0.
     */
    public WeightMeasure getP3WeightForAge(int age, boolean isBoy){
        WeightMeasure weight = new WeightMeasure(false);
        weight.setEnglishMeasure(false);
        weight.setValue(this.getP3WeightInKGForAge(age, isBoy));
        return weight;
    }

    /**
     * Wraps the 97th-percentile weight, with the English-measure flag cleared.
     */
    public WeightMeasure getP97WeightForAge(int age, boolean isBoy){
        WeightMeasure weight = new WeightMeasure(false);
        weight.setEnglishMeasure(false);
        weight.setValue(this.getP97WeightInKGForAge(age, isBoy));
        return weight;
    }

    /**
     * Wraps the median weight. A bad age gives a WeightMeasure with value -1.0 instead of a thrown
     * error.
     */
    public WeightMeasure getP50WeightForAge(int age, boolean isBoy){
        WeightMeasure weight = new WeightMeasure(false);
        weight.setEnglishMeasure(false);
        weight.setValue(this.getP50WeightInKGForAge(age, isBoy));
        return weight;
    }
}
