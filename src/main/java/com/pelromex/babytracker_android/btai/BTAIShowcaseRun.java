/*
 * Runs an off-screen visual check of the what's-next card. A config file in the app's work
 * directory picks the cases and languages. A background thread then builds each canned case, pins
 * the card's clock, measures and draws the card into a bitmap, audits its TextViews for truncation
 * and overflow, and saves one PNG per case and language. Per-language counts, pairs of languages
 * with identical frame sets and a coverage matrix built from each case's outcome go into one
 * summary JSON. The card's static clockOverrideSeconds is shared state: it is set before each case
 * and reset to null after each case and again when the run ends.
 */
package com.pelromex.babytracker_android.btai;

import android.app.LocaleConfig;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.LocaleList;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelromex.babytracker_android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Showcase harness for {@link BTAIWhatsNextCardView}. Feeds the view canned
 * {@link BTAIWhatsNextLogic.Outcome}s with "now" pinned via
 * {@link BTAIWhatsNextCardView#clockOverrideSeconds}, renders each case off-screen per
 * language and records layout facts (truncation / overflow / clipping, blank renders).
 *
 * Writes:
 *   btai_showcase/<lang>/<n>_<case>.png   — one per (case x language)
 *   btai_showcase/<lang>/layout_issues.txt
 *   btai_showcase_done.json               — summary + coverage matrix
 */
public final class BTAIShowcaseRun {
    /** Starts the showcase when its config file btai_showcase_run.json is in the work dir. */
    public static void autoStartIfRequested(Context app) {
        // The config is looked for in the external files dir first, then the internal one. All
        // output goes to that same dir, so results land beside the config that was dropped in.
        File dir = baseDir(app);
        File marker = new File(dir, "btai_showcase_run.json");
        // Needs the marker file and no earlier run in this process. shared is never cleared, so a
        // later request in the same process is ignored even after the first run has finished.
        if (!marker.isFile() || shared != null) return;
        shared = new BTAIShowcaseRun(app, dir);
        shared.start(marker);
    }

    static final XLogger log = XLoggerFactory.getXLogger(BTAIShowcaseRun.class);

    /**
     * Assigned once by autoStartIfRequested and kept for the life of the process; its non-null
     * value is what blocks repeated starts.
     */
    private static BTAIShowcaseRun shared;

    /** The card is as wide as the screen minus the side margin on each side; the shadow
     *  background is padded by CARD_SHADOW_PAD_DP on every side. */
    private static final int CARD_SIDE_MARGIN_DP = 10;
    private static final int CARD_SHADOW_PAD_DP = 6;
    /**
     * Painted under the card before view.draw, so the shadow margin and any transparent areas are
     * saved and hashed as white, not transparent.
     */
    private static final int PAGE_BACKGROUND = Color.WHITE;

    private final Context app;
    private final File outRoot;
    /**
     * Substring filter on case names; null keeps every case.
     */
    private String only;
    /**
     * Explicit language tags from the config; when non-null this list wins over allLanguages.
     */
    private List<String> requestedLanguages;
    /**
     * True only when the config's languages value is the string all (any letter case); every
     * shipped language is then rendered.
     */
    private boolean allLanguages;

    private final File dir;

    /**
     * External storage is chosen only when the config file actually exists there; otherwise
     * internal storage is used, even if external storage is available.
     */
    private static File baseDir(Context app) {
        File ext = app.getExternalFilesDir(null);
        if (ext != null && new File(ext, "btai_showcase_run.json").isFile()) return ext;
        return app.getFilesDir();
    }
    private BTAIShowcaseRun(Context app, File dir) { this.app = app; this.dir = dir; this.outRoot = new File(dir, "btai_showcase"); }

    /**
     * Config keys are only (a string or null) and languages (an array of tags or the string all).
     * An unreadable or malformed file logs a warning and keeps the defaults: all cases, English
     * only.
     */
    private void start(File marker) {
        try (java.io.FileReader r = new java.io.FileReader(marker)) {
            JsonObject j = JsonParser.parseReader(r).getAsJsonObject();
            if (j.has("only") && !j.get("only").isJsonNull()) only = j.get("only").getAsString();
            if (j.has("languages")) {
                com.google.gson.JsonElement l = j.get("languages");
                if (l.isJsonArray()) {
                    requestedLanguages = new ArrayList<>();
                    for (com.google.gson.JsonElement e : l.getAsJsonArray()) requestedLanguages.add(e.getAsString());
                } else if (l.isJsonPrimitive() && "all".equalsIgnoreCase(l.getAsString())) {
                    allLanguages = true;
                }
            }
        } catch (Exception e) { log.warn("btai showcase: unreadable config, using defaults: " + e); }
        // The marker is deleted before rendering starts, so each drop of the config triggers one
        // run, and a crash part-way through does not restart it on the next launch.
        marker.delete();
        // Render on a background thread; frames are drawn off-screen.
        android.os.HandlerThread thread = new android.os.HandlerThread("btai-showcase");
        thread.start();
        // This lambda is the thread's only task; quitSafely in finally lets the looper exit once
        // run() has returned or thrown.
        new android.os.Handler(thread.getLooper()).post(() -> {
            try { run(); } catch (Throwable t) { log.error("btai showcase: FAILED: " + t); }
            finally {
                // Resetting the static override even when run throws keeps later renders of the
                // real card on the true clock.
                BTAIWhatsNextCardView.clockOverrideSeconds = null;
                thread.quitSafely();
            }
        });
    }

    /** BCP-47 codes the app ships: LocaleConfig on API 33+, else the apk's locale
     *  resources. */
    private List<String> appLanguages() { return appLanguages(app); }

    /**
     * Builds an ordered list without duplicates, with en always first. For example, a LocaleConfig
     * listing en-US and de yields [en, en-US, de].
     */
    static List<String> appLanguages(Context ctx) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        out.add("en"); // values/ is the default; not always listed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                LocaleList supported = new LocaleConfig(ctx)
                        .getSupportedLocales();
                if (supported != null) {
                    for (int i = 0; i < supported.size(); i++)
                        out.add(supported.get(i).toLanguageTag());
                }
            } catch (Throwable t) { log.warn("btai showcase: LocaleConfig unavailable: " + t); }
        }
        // A size of 1 means only the seeded en is present: below API 33, or LocaleConfig failed or
        // added nothing. The empty asset locale is skipped and underscores become hyphens, so
        // fr_CA becomes fr-CA.
        if (out.size() <= 1) { // pre-33 / fallthrough: read the apk's locale resources
            for (String l : ctx.getAssets().getLocales()) {
                if (!l.isEmpty()) out.add(l.replace('_', '-'));
            }
        }
        return new ArrayList<>(out);
    }

    /** Locale matching: exact tag, else same primary language, else "en". A fallback is
     *  reported by the caller. */
    private String resolve(String requested, List<String> app) {
        // The exact match ignores case and returns the app's own spelling, so a request for de-de
        // returns de-DE.
        for (String l : app) if (l.equalsIgnoreCase(requested)) return l;
        // Falls back on the primary language: requesting de-AT when the app lists en and de
        // returns de, which run then logs and reports as a fallback.
        String lang = java.util.Locale.forLanguageTag(requested).getLanguage();
        for (String l : app) {
            if (java.util.Locale.forLanguageTag(l).getLanguage().equals(lang)) return l;
        }
        return "en";
    }

    /**
     * Handles languages strictly one after another on the render thread. The summary is written
     * once at the end, after every language has been rendered.
     */
    private void run() {
        long t0 = System.currentTimeMillis();
        outRoot.mkdirs();
        List<String> appLangs = appLanguages();
        // Priority is the explicit list, then all shipped languages, else en alone.
        List<String> languages = requestedLanguages != null ? requestedLanguages
                : (allLanguages ? appLangs : java.util.Collections.singletonList("en"));
        List<Case> cases = buildCases();
        if (only != null) {
            List<Case> sel = new ArrayList<>();
            // This is a substring match, so only=awake_nap selects awake_nap_normal,
            // awake_nap_window_open and the other nap cases. A filter that matches nothing leaves
            // zero cases, but each language folder is still created.
            for (Case c : cases) if (c.name.contains(only)) sel.add(c);
            cases = sel;
        }
        log.warn("btai showcase: " + cases.size() + " cases x " + languages.size()
                + " languages");

        Map<String, Object> langReports = new LinkedHashMap<>();
        // Keyed by requested tag, so two requests that resolve to the same app language get two
        // entries and can show up below as an identical pair.
        Map<String, String> langFrameSetHash = new LinkedHashMap<>(); // leak detector
        int totalIssues = 0, totalFrames = 0;
        for (String requested : languages) {
            String resolved = resolve(requested, appLangs);
            if (!resolved.equalsIgnoreCase(requested)) {
                log.warn("btai showcase: LANGUAGE FALLBACK requested=" + requested
                        + " resolved=" + resolved);
            }
            // Passes the requested tag for the locale and the resolved tag for the folder, so
            // de-AT renders with a de-AT configuration into btai_showcase/de.
            LanguageResult lr = renderLanguage(requested, resolved, cases);
            Map<String, Object> lang = new LinkedHashMap<>();
            lang.put("requested", requested);
            lang.put("resolved", resolved);
            lang.put("fell_back", !resolved.equalsIgnoreCase(requested));
            lang.put("frames", lr.frames);
            lang.put("issues", lr.issues);
            lang.put("distinct_renders", lr.distinct.size());
            lang.put("blank_frames", lr.blanks);
            langReports.put(requested, lang);
            // Stored per language for the pairwise comparison that follows; the hash covers frame
            // names and pixel hashes in case order.
            langFrameSetHash.put(requested, lr.frameSetHash());
            totalIssues += lr.issues;
            totalFrames += lr.frames;
            log.warn("btai showcase: " + resolved + " frames=" + lr.frames
                    + " issues=" + lr.issues + " distinct=" + lr.distinct.size()
                    + " blank=" + lr.blanks);
        }

        // Language-leak detection: two requested languages resolving to frames that
        // differ in NOTHING means someone's strings never applied.
        List<String> leakPairs = new ArrayList<>();
        // Compares each unordered pair once, which is n*(n-1)/2 checks; for example, 4 languages
        // give 6 comparisons.
        List<String> ls = new ArrayList<>(langFrameSetHash.keySet());
        for (int i = 0; i < ls.size(); i++)
            for (int j = i + 1; j < ls.size(); j++)
                if (langFrameSetHash.get(ls.get(i)).equals(langFrameSetHash.get(ls.get(j))))
                    leakPairs.add(ls.get(i) + " == " + ls.get(j));
        if (!leakPairs.isEmpty()) {
            log.warn("btai showcase: IDENTICAL FRAME SETS (language leak or untranslated): "
                    + leakPairs);
        }

        // Summary, including a coverage matrix derived from the outcomes.
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("cases", cases.size());
        summary.put("languages", languages.size());
        summary.put("frames", totalFrames);
        summary.put("issues", totalIssues);
        // Whole seconds, truncated, so a run shorter than one second reports 0.
        summary.put("seconds", (int) ((System.currentTimeMillis() - t0) / 1000));
        summary.put("identical_frame_sets", leakPairs);
        summary.put("per_language", langReports);
        // The matrix depends only on the cases and their outcomes, not on rendered pixels, so a
        // single matrix serves every language.
        summary.put("coverage_matrix", coverageMatrix(cases));
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Written to the work dir root, next to where the config was, not inside btai_showcase.
        try (PrintWriter w = new PrintWriter(new File(dir, "btai_showcase_done.json"), "UTF-8")) {
            w.println(gson.toJson(summary));
        } catch (Exception e) { log.error("btai showcase: cannot write summary: " + e); }
        log.warn("btai showcase: DONE frames=" + totalFrames + " issues=" + totalIssues
                + " in " + ((System.currentTimeMillis() - t0) / 1000) + "s");
    }

    /**
     * Per-language counters. frames counts only cases that were saved; issues counts cases with
     * audit facts plus failed cases; blanks counts frames with a uniform colour.
     */
    private static final class LanguageResult {
        int frames, issues, blanks;
        /**
         * Set of distinct bitmap hashes; a size below frames means several cases rendered
         * pixel-identical.
         */
        final java.util.Set<String> distinct = new java.util.LinkedHashSet<>();
        // Ordered representative frame hashes -> same hash == same set of frames.
        final List<String> ordered = new ArrayList<>();
        /**
         * Hashes the frameName:hash entries joined with |. Because frame names are included, two
         * languages match only when every case, in the same order, produced identical pixels.
         */
        String frameSetHash() { return md5(TextUtils.join("|", ordered)); }
    }

    private LanguageResult renderLanguage(String requested, String resolved,
                                          List<Case> cases) {
        LanguageResult lr = new LanguageResult();
        File langDir = new File(outRoot, resolved); // folder shows what ACTUALLY rendered
        langDir.mkdirs();
        File issues = new File(langDir, "layout_issues.txt");
        // Facts are appended frame by frame, so the previous file is removed first to keep only
        // this run's facts for this folder.
        issues.delete();

        // Per-config locale (never global) — a fault leaves no locale behind.
        java.util.Locale locale = java.util.Locale.forLanguageTag(requested);
        // Copies the app configuration so density and screen values are kept; only locale, layout
        // direction, night mode and font scale are changed.
        Configuration cfg = new Configuration(app.getResources().getConfiguration());
        cfg.setLocale(locale);
        // Taking the layout direction from the locale lets right-to-left languages render
        // mirrored.
        cfg.setLayoutDirection(locale);
        // Light theme at the default font scale.
        cfg.uiMode = (cfg.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | Configuration.UI_MODE_NIGHT_NO;
        // Pinned to 1.0 so frames do not depend on the device's font size setting.
        cfg.fontScale = 1.0f;
        Context ctx = app.createConfigurationContext(cfg);
        // The theme wrapper supplies the theme attributes the card's views resolve. It wraps the
        // configuration context, so the locale is kept.
        ContextThemeWrapper themed = new ContextThemeWrapper(ctx, R.style.AppThemeNormal1);

        // Worked example: a 1080 px screen at density 2.625 gives dp(10) = 26, so width = 1080 -
        // 52 = 1028. The shadow padding sits inside this width.
        int width = app.getResources().getDisplayMetrics().widthPixels
                - 2 * dp(CARD_SIDE_MARGIN_DP); // screen width minus the side margins

        for (int i = 0; i < cases.size(); i++) {
            Case c = cases.get(i);
            // A two-digit, one-based index in case order: the fifth case becomes
            // 05_awake_sleep_window_open. When only is set, numbering follows the filtered list.
            String frameName = String.format(java.util.Locale.US, "%02d_%s", i + 1, c.name);
            // Each case runs inside this try, so a throw is recorded as that case's failure and
            // the loop goes on. commit writes the preference synchronously, so it is stored before
            // the card is built.
            try {
                // Rows are collapsed unless the case asks for them expanded.
                app.getSharedPreferences("btai_card", Context.MODE_PRIVATE).edit()
                        .putBoolean("rows_collapsed",
                                c.rowsCollapsed == null || c.rowsCollapsed)
                        .commit();
                // Set before the view is constructed, so the case's now is in place through
                // construction, apply, measure and draw; finally clears it.
                BTAIWhatsNextCardView.clockOverrideSeconds = c.now;
                BTAIWhatsNextCardView view = new BTAIWhatsNextCardView(themed);
                // Shadow drawable plus equal padding on all four sides, so the saved frame
                // includes the shadow margin inside the measured width.
                view.setBackgroundResource(R.drawable.btai_card_shadow);
                int pad = dp(CARD_SHADOW_PAD_DP);
                view.setPadding(pad, pad, pad, pad);
                // Runs the case's setup, such as showOutcome, showMessage or the chrome toggles,
                // with the clock already pinned.
                c.apply.accept(view);
                // If the footer hint view ended up not visible, setShowsFooterHint(false) is also
                // called before measuring; cases that turn the hint on and keep it visible are
                // left unchanged.
                if (view.findViewById(R.id.btai_footer_hint).getVisibility() != View.VISIBLE) {
                    view.setShowsFooterHint(false);
                }
                // Exact width and unbounded height let the card take its natural height in this
                // language, so longer translations produce taller frames.
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Layout must come before the audit, because TextView sizes and getLayout are read
                // from the laid-out tree.
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

                // The audit runs before drawing. A case with several facts still adds only one to
                // issues.
                List<String> facts = audit(view);
                if (!facts.isEmpty()) {
                    lr.issues++;
                    appendIssues(issues, frameName, facts);
                    log.warn("btai showcase: LAYOUT ISSUE " + resolved + " " + frameName
                            + ": " + TextUtils.join(" | ", facts));
                }

                // Clamped to at least 1x1 because createBitmap rejects zero dimensions, for
                // example when the card measures to 0 height.
                Bitmap bmp = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1),
                        Math.max(view.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(PAGE_BACKGROUND);
                view.draw(canvas);

                // The hash covers every pixel plus the dimensions, so equal hashes mean identical
                // frames.
                String hash = hashBitmap(bmp);
                lr.distinct.add(hash);
                lr.ordered.add(frameName + ":" + hash);
                // A blank frame is still saved and counted in frames. It is tallied in blanks and
                // the issues file, but not in issues.
                if (isBlank(bmp)) {
                    lr.blanks++;
                    appendIssues(issues, frameName, Collections.singletonList("BLANK frame"));
                    log.warn("btai showcase: BLANK " + resolved + " " + frameName);
                }
                try (FileOutputStream fos = new FileOutputStream(
                        new File(langDir, frameName + ".png"))) {
                    // PNG is lossless and ignores the quality argument.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                // Frees each frame's pixel buffer as soon as it is saved, instead of leaving
                // dozens of frames to garbage collection.
                bmp.recycle();
                // Incremented last, so a case that throws at any earlier step, including while
                // writing its PNG, is not counted as a frame.
                lr.frames++;
            } catch (Throwable t) {
                // One throwing case must not take down the run. Log the first app frame.
                StringBuilder sb = new StringBuilder(t.toString());
                for (StackTraceElement el : t.getStackTrace()) {
                    // Appends only the first stack frame under the app's package prefix, which
                    // gives a short pointer to the app line that threw.
                    if (el.getClassName().startsWith("com.pelromex")) {
                        sb.append(" at ").append(el);
                        break;
                    }
                }
                log.error("btai showcase: case " + frameName + " FAILED: " + sb);
                appendIssues(issues, frameName,
                        Collections.singletonList("RENDER FAILED " + sb));
                lr.issues++;
            } finally {
                BTAIWhatsNextCardView.clockOverrideSeconds = null;
            }
        }
        return lr;
    }

    /**
     * Truncates toward zero: 6 dp at density 2.625 is 15.75 and becomes 15.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                app.getResources().getDisplayMetrics());
    }

    /**
     * Opens the file in append mode on every call. Any write failure is swallowed, so a missing
     * folder never stops rendering.
     */
    private static void appendIssues(File f, String frame, List<String> facts) {
        try (PrintWriter w = new PrintWriter(new FileOutputStream(f, true))) {
            w.println(frame + ": " + TextUtils.join(" | ", facts));
        } catch (Exception ignore) { }
    }

    /** Every visible TextView in the tree: ellipsis, max-lines clipping, height overflow
     *  and single-line width overflow facts. */
    private List<String> audit(View root) {
        List<String> out = new ArrayList<>();
        walk(root, out);
        return out;
    }

    private void walk(View v, List<String> out) {
        // Views that are hidden, gone or nearly transparent are skipped together with their whole
        // subtree, so text inside hidden rows is never reported.
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() < 0.01f) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getText();
            // Skips empty text and views 0 or 1 px wide, which are views that were given no room.
            if (text != null && text.length() > 0 && tv.getWidth() > 1) {
                Layout layout = tv.getLayout();
                // Content box excluding padding; the layout's size is compared against this box,
                // not against the full view.
                int contentW = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
                int contentH = tv.getHeight() - tv.getPaddingTop() - tv.getPaddingBottom();
                String label = "\"" + ellipsis(text) + "\"";
                if (layout != null) {
                    for (int ln = 0; ln < layout.getLineCount(); ln++) {
                        // Adds at most one TRUNCATED fact per view, however many lines are
                        // ellipsized.
                        if (layout.getEllipsisCount(ln) > 0) {
                            out.add("TRUNCATED " + label);
                            break;
                        }
                    }
                    // The maxLines > 0 guard skips views whose limit is not given in lines, for
                    // which getMaxLines returns -1.
                    int maxLines = tv.getMaxLines();
                    if (maxLines > 0 && layout.getLineCount() > maxLines) {
                        out.add("CLIPPED " + label + " lines " + layout.getLineCount()
                                + " > " + maxLines);
                    }
                    // One pixel of slack absorbs rounding: a 49 px layout in a 48 px box passes,
                    // but 50 px is reported.
                    if (layout.getHeight() > contentH + 1) {
                        out.add("OVERFLOW-H " + label + " needs " + layout.getHeight()
                                + " has " + contentH);
                    }
                    // Only single-line layouts are checked for width, against the unwrapped text
                    // width. For example, a desired width of 212.7 in 212 px is reported as needs
                    // 213 has 212.
                    if (layout.getLineCount() == 1) {
                        float desired = Layout.getDesiredWidth(text, tv.getPaint());
                        if (desired > contentW + 0.5f) {
                            out.add("OVERFLOW-W " + label + " needs "
                                    + Math.round(desired) + " has " + contentW);
                        }
                    }
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), out);
        }
    }

    private static String ellipsis(CharSequence t) {
        String s = t.toString().replace('\n', ' ');
        // Flattens newlines and caps labels at 60 characters, so each fact stays on one short line
        // in the log and the issues file.
        return s.length() <= 60 ? s : s.substring(0, 60);
    }

    private static String hashBitmap(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        // Reads all pixels at once; a 1028 x 600 frame is 616,800 ints, about 2.5 MB, and the
        // ByteBuffer holds the same amount again.
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // Width and height lead the buffer, so a 2x3 and a 3x2 bitmap with the same pixel values
        // still hash differently.
        ByteBuffer bb = ByteBuffer.allocate(px.length * 4 + 8).putInt(w).putInt(h);
        for (int p : px) bb.putInt(p);
        return md5(bb.array());
    }

    /** Blank = no pixel differs from the top-left pixel (sampled on a grid of about
     *  64 x 64 points). */
    private static boolean isBlank(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int first = b.getPixel(0, 0);
        // The step is a sixty-fourth of each side, at least 1. For 1028 x 600 that is every 9th
        // row and 16th column, about 67 x 65 sampled points compared with the top-left pixel.
        int step = Math.max(1, h / 64), stepX = Math.max(1, w / 64);
        for (int y = 0; y < h; y += step)
            for (int x = 0; x < w; x += stepX)
                if (b.getPixel(x, y) != first) return false;
        return true;
    }

    private static String md5(String s) { return md5(s.getBytes(StandardCharsets.UTF_8)); }
    /**
     * Hex-encodes the digest as two lowercase digits per byte, giving 32 characters; if anything
     * throws, the literal ? is returned instead.
     */
    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format(java.util.Locale.US, "%02x", x));
            }
            return sb.toString();
        } catch (Exception e) { return "?"; }
    }

    // ---- coverage matrix (from the outcomes themselves) ----

    private Map<String, Object> coverageMatrix(List<Case> cases) {
        // TreeMap sorts the combination keys alphabetically, so the summary lists them in a stable
        // order.
        Map<String, List<String>> matrix = new TreeMap<>();
        List<String> nonBand = new ArrayList<>();
        for (Case c : cases) {
            // Cases with no outcome in the Case (messages, expired cards, the no-estimate states)
            // go straight to not_band_classified.
            if (c.outcome == null) { nonBand.add(c.name); continue; }
            BTAIWhatsNextLogic.Outcome o = c.outcome;
            boolean awake = o.kind == BTAIWhatsNextLogic.Kind.AWAKE;
            // Awake cases use the onset band and onsetP50; asleep cases use the wake band and
            // predictedWake.
            Double pl = awake ? o.onsetLow : o.wakeLow, ph = awake ? o.onsetHigh : o.wakeHigh,
                    pt = awake ? o.onsetP50 : o.predictedWake;
            // Without a centre time no band can be classified, as in awake_no_onset and
            // asleep_no_wake_prediction.
            if (pt == null) { nonBand.add(c.name); continue; }
            BTAIDisplayBand band = BTAIDisplayBand.band(pl, ph, pt);
            // The start passed on is the lower of low and high, or low alone when high is null.
            // For asleep_wake_window_open, low is -44 min and high +25 min, so the start is now
            // minus 44 minutes.
            BTAIDisplayBand.State state = BTAIDisplayBand.state(c.now,
                    pl == null ? null : Math.min(pl, ph == null ? pl : ph),
                    pt, band == null ? null : band.high);
            // The key is kind | state | tier, with tier- when band returned null; cases that
            // produce the same key are grouped together.
            String key = (awake ? "awake" : "asleep") + " | " + state + " | tier"
                    + (band == null ? "-" : band.tier);
            matrix.computeIfAbsent(key, k -> new ArrayList<>()).add(c.name);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        // Counts distinct keys, i.e. how many kind, state and tier combinations the selected cases
        // exercise.
        m.put("combinations_covered", matrix.size());
        m.put("by_combination", matrix);
        m.put("not_band_classified", nonBand);
        return m;
    }

    // ---- canned outcomes ----

    /** Epoch seconds at hour:minute on a fixed day (2026-01-15, local time). */
    private static double epochSecondsAt(int hour, int minute) {
        // Clearing first zeroes the milliseconds and every other field, so the value depends only
        // on hour, minute and the device's time zone.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.JANUARY, 15, hour, minute, 0);
        return c.getTimeInMillis() / 1000d;
    }

    /**
     * Turns a minute offset into epoch seconds and passes null through: now plus 40 minutes gives
     * now + 2400.
     */
    private static Double plusMinutes(double now, Double m) { return m == null ? null : now + m * 60; }

    /** Awake outcome; all times in minutes relative to now (negative = passed):
     *  onset band (p75, p50, predictedOnset), expected sleep, feed and its band, diaper. */
    private static BTAIWhatsNextLogic.Outcome awake(double now, int ageDays, Double p75,
                                                    Double p50, Double predictedOnset, Double expected,
                                                    Double feedM, Double feedLow, Double feedHigh,
                                                    boolean feedStrong, boolean feedMissing, Double diaperM,
                                                    boolean couldBeDirty, boolean diaperMissing) {
        // Each argument fills the matching Outcome field; a null minute offset leaves that field
        // null.
        BTAIWhatsNextLogic.Outcome o = new BTAIWhatsNextLogic.Outcome(BTAIWhatsNextLogic.Kind.AWAKE);
        o.ageDays = ageDays;
        // Woke up two hours before now.
        o.wakeUp = plusMinutes(now, -120d);
        // p75 fills onsetLow, p50 fills onsetP50 and predictedOnset fills onsetHigh, so cases pass
        // the three points from earliest to latest.
        o.onsetLow = plusMinutes(now, p75);
        o.onsetP50 = plusMinutes(now, p50);
        o.onsetHigh = plusMinutes(now, predictedOnset);
        o.expectedSleepMinutes = expected;
        o.feed = plusMinutes(now, feedM);
        o.feedLow = plusMinutes(now, feedLow);
        o.feedHigh = plusMinutes(now, feedHigh);
        o.feedStrong = feedStrong;
        o.feedContextMissing = feedMissing;
        o.diaper = plusMinutes(now, diaperM);
        o.couldBeDirty = couldBeDirty;
        o.diaperContextMissing = diaperMissing;
        return o;
    }

    /** Default awake outcome: onset band +40m..+85m, p50 at +55m. */
    private static BTAIWhatsNextLogic.Outcome awake(double now) {
        // Age 200 days, expected sleep 45, feed at +95 with no band and marked strong, diaper at
        // +125, and no missing context.
        return awake(now, 200, 40d, 55d, 85d, 45d, 95d, null, null, true, false, 125d, false, false);
    }

    /** Default awake outcome with the given onset band. */
    private static BTAIWhatsNextLogic.Outcome awake(double now, Double p75, Double p50,
                                                    Double predictedOnset) {
        return awake(now, 200, p75, p50, predictedOnset, 45d, 95d, null, null, true, false,
                125d, false, false);
    }

    /** Asleep outcome; all times in minutes relative to now: sleep start, predicted wake
     *  and its band, feed, diaper. */
    private static BTAIWhatsNextLogic.Outcome asleep(double now, int ageDays, Double sleepStartM,
                                                     Double wakeM, Double wakeLowM, Double wakeHighM,
                                                     Double feedM, boolean feedMissing, Double diaperM,
                                                     boolean couldBeDirty, boolean diaperMissing) {
        // Unlike awake, feedStrong is always true here, and no feed band, wakeUp or expected sleep
        // is set.
        BTAIWhatsNextLogic.Outcome o = new BTAIWhatsNextLogic.Outcome(BTAIWhatsNextLogic.Kind.ASLEEP);
        o.ageDays = ageDays;
        o.sleepStart = plusMinutes(now, sleepStartM);
        o.predictedWake = plusMinutes(now, wakeM);
        o.wakeLow = plusMinutes(now, wakeLowM);
        o.wakeHigh = plusMinutes(now, wakeHighM);
        o.feed = plusMinutes(now, feedM);
        o.feedStrong = true;
        o.feedContextMissing = feedMissing;
        o.diaper = plusMinutes(now, diaperM);
        o.couldBeDirty = couldBeDirty;
        o.diaperContextMissing = diaperMissing;
        return o;
    }

    /** Asleep 60m, predicted wake +40m (band 30-70m), feed +150m, diaper +180m. */
    private static BTAIWhatsNextLogic.Outcome asleep(double now) {
        return asleep(now, 200, -60d, 40d, 30d, 70d, 150d, false, 180d, false, false);
    }

    /** Asleep 60m with the given wake band. */
    private static BTAIWhatsNextLogic.Outcome asleep(double now, Double wakeM, Double wakeLowM,
                                                     Double wakeHighM) {
        return asleep(now, 200, -60d, wakeM, wakeLowM, wakeHighM, 150d, false, 180d, false, false);
    }

    private List<Case> content(String name, double now, BTAIWhatsNextLogic.Outcome o) {
        return java.util.Collections.singletonList(
                new Case(name, now, o, null, v -> v.showOutcome(o, false)));
    }

    /**
     * One setup step applied to a freshly built card before it is measured.
     */
    private interface Apply { void accept(BTAIWhatsNextCardView v); }

    /**
     * Everything needed for one frame: the name for the file and the matrix, now for the clock
     * override, the outcome for the matrix only, rowsCollapsed for the preference, and apply for
     * the view.
     */
    private static final class Case {
        final String name;
        final double now;
        final BTAIWhatsNextLogic.Outcome outcome; // null = non-band state
        final Boolean rowsCollapsed; // null = collapsed
        final Apply apply;
        Case(String name, double now, BTAIWhatsNextLogic.Outcome outcome,
             Boolean rowsCollapsed, Apply apply) {
            this.name = name;
            this.now = now;
            this.outcome = outcome;
            this.rowsCollapsed = rowsCollapsed;
            this.apply = apply;
        }
    }

    /**
     * The order here is the frame numbering in every language folder, so inserting a case
     * renumbers every later frame.
     */
    private List<Case> buildCases() {
        // The same outcomes are built at NOON and at NIGHT so that day and night variants render
        // side by side.
        double NOON = epochSecondsAt(12, 0);       // day-time cases
        double NIGHT = epochSecondsAt(22, 0);      // night-time cases
        double LATE = epochSecondsAt(22, 30);      // night-feed gate case
        List<Case> cases = new ArrayList<>();

        // -- awake: nap vs night --
        add(cases, "awake_nap_normal", NOON, awake(NOON));
        add(cases, "awake_sleep_normal", NIGHT, awake(NIGHT));

        add(cases, "awake_newborn_sleep", NOON, awake(NOON, 30, 40d, 55d, 85d, 45d, 95d,
                null, null, true, false, 125d, false, false));

        // window just opened / due now
        add(cases, "awake_nap_window_open", NOON, awake(NOON, -5d, 8d, 25d));
        add(cases, "awake_sleep_window_open", NIGHT, awake(NIGHT, -5d, 8d, 25d));
        // -20, -2 and +85 put p50 two minutes in the past while the window stays open for another
        // 85 minutes.
        add(cases, "awake_nap_due_now", NOON, awake(NOON, -20d, -2d, 85d));
        add(cases, "awake_sleep_due_now", NIGHT, awake(NIGHT, -20d, -2d, 85d));

        // missed window, both day-states
        add(cases, "awake_nap_passed", NOON, awake(NOON, -40d, -15d, 85d));
        add(cases, "awake_sleep_passed", NIGHT,  awake(NIGHT, -40d, -15d, 85d));
        add(cases, "awake_nap_passed_long", NOON, awake(NOON, -70d, -45d, 85d));
        add(cases, "awake_sleep_passed_long", NIGHT, awake(NIGHT, -70d, -45d, 85d));
        add(cases, "awake_no_onset", NOON, awake(NOON, 200, null, null, null, null, 95d,
                null, null, true, false, 125d, false, false));

        // -- awake: band tiers --
        add(cases, "awake_tier2_likely", NOON, awake(NOON, 40d, 70d, 115d));
        add(cases, "awake_tier3_cues", NOON,  awake(NOON, 40d, 80d, 145d));
        add(cases, "awake_nap_tier4_possible", NOON, awake(NOON, 40d, 100d, 190d));
        add(cases, "awake_sleep_tier4_possible", NIGHT,  awake(NIGHT, 40d, 100d, 190d));

        // -- awake: phases --
        add(cases, "awake_nap_due_now_tight", NOON, awake(NOON, -20d, -2d, 25d));
        add(cases, "awake_sleep_due_now_tight", NIGHT,  awake(NIGHT, -20d, -2d, 25d));
        add(cases, "awake_nap_window_open_soft", NOON,  awake(NOON, -5d, 40d, 130d));
        add(cases, "awake_nap_p50_passed_tight", NOON,  awake(NOON, -40d, -15d, 10d));
        // All three points are in the past: the whole window has passed.
        add(cases, "awake_nap_p75_passed", NOON, awake(NOON, -70d, -45d, -20d));
        add(cases, "awake_sleep_p75_passed", NIGHT,  awake(NIGHT, -70d, -45d, -20d));
        add(cases, "awake_nap_p75_passed_wide", NOON,  awake(NOON, -170d, -80d, -20d));
        add(cases, "awake_sleep_p75_passed_wide", NIGHT,  awake(NIGHT, -170d, -80d, -20d));

        // -- awake: status-row combinations --
        add(cases, "rows_feed_band_diaper_about", NOON, awake(NOON, 200, 40d, 55d, 85d, 45d,
                95d, 75d, 130d, true, false, 125d, false, false));
        add(cases, "rows_feed_weak_diaper_about", NOON, awake(NOON, 200, 40d, 55d, 85d, 45d,
                95d, null, null, false, false, 125d, true, false));
        add(cases, "rows_feed_soon_diaper_soon", NOON, awake(NOON, 200, 40d, 55d, 85d, 45d,
                8d, null, null, true, false, 12d, false, false));
        // Feed 25 minutes ago, and diaper due exactly now with the could-be-dirty flag set.
        add(cases, "rows_feed_passed_diaper_now", NOON, awake(NOON, 200, 40d, 55d, 85d, 45d,
                -25d, null, null, true, false, 0d, true, false));
        // Null feed and diaper, with both context-missing flags set.
        add(cases, "rows_context_missing_both", NOON, awake(NOON, 200, 40d, 55d, 85d, 45d,
                null, null, null, true, true, null, false, true));
        BTAIWhatsNextLogic.Outcome nursingOutcome = awake(NOON);
        // The only outcome case that passes true as showOutcome's second argument.
        cases.add(new Case("rows_nursing_now", NOON, nursingOutcome, false,
                v -> v.showOutcome(nursingOutcome, true)));

        // -- rows container: collapsed vs expanded --
        BTAIWhatsNextLogic.Outcome awakeOutcome = awake(NOON);
        // Same outcome as the next case; the two differ only in the stored rows_collapsed
        // preference, true here and false there.
        cases.add(new Case("rows_folded_hidden", NOON, awakeOutcome, true,
                v -> v.showOutcome(awakeOutcome, false)));
        cases.add(new Case("rows_folded_shown", NOON, awakeOutcome, false,
                v -> v.showOutcome(awakeOutcome, false)));

        // -- asleep --
        BTAIWhatsNextLogic.Outcome asleep = asleep(NOON);
        cases.add(new Case("rows_folded_hidden_asleep", NOON, asleep, true,
                v -> v.showOutcome(asleep, false)));
        cases.add(new Case("rows_folded_shown_asleep", NOON, asleep, false,
                v -> v.showOutcome(asleep, false)));

        add(cases, "asleep_normal_nap_age", NOON, asleep(NOON));
        add(cases, "asleep_normal_night", NIGHT,  asleep(NIGHT));
        // Wake at +3 minutes with no band, so band is called with null low and high in the matrix.
        add(cases, "asleep_wake_soon", NOON, asleep(NOON, 3d, null, null));
        add(cases, "asleep_wake_window_open", NOON,  asleep(NOON, 8d, -44d, 25d));
        // A very wide band, from -200 to +240 minutes, around a wake at +40.
        add(cases, "asleep_wake_anytime_floors", NOON,  asleep(NOON, 200, -60d, 40d, -200d, 240d,
                150d, false, 180d, false, false));
        add(cases, "asleep_feed_before_wake", NOON,  asleep(NOON, 200, -60d, 40d, 30d, 70d,
                20d, false, 20d, false, false));
        add(cases, "asleep_no_wake_prediction", NOON,  asleep(NOON, null, null, null));

        // night feed gate, late evening, younger baby
        add(cases, "asleep_nightfeed_gate", LATE, asleep(LATE, 90, -60d, 40d, 30d, 70d, 150d,
                false, 180d, false, false));

        // -- asleep: band tiers and passed phases --
        add(cases, "asleep_tier2_likely", NOON,  asleep(NOON, 60d, 30d, 105d));   // span 75
        add(cases, "asleep_tier3", NOON,  asleep(NOON, 70d, 30d, 135d));       // span 105
        add(cases, "asleep_tier4_possible", NOON,  asleep(NOON, 90d, 30d, 180d));  // span 150
        // p50 ten minutes ago, with the band still open until +30.
        add(cases, "asleep_wake_p50_passed", NOON, asleep(NOON, -10d, -40d, 30d));
        add(cases, "asleep_wake_p75_passed", NOON, asleep(NOON, -40d, -70d, -10d));

        // ---- non-band states ----
        state(cases, "state_no_data", NOON, R.string.btai_state_no_data);
        state(cases, "state_stale_data", NOON, R.string.btai_state_stale);
        state(cases, "state_stale_long_sleep", NOON, R.string.btai_state_stale_long_sleep);
        state(cases, "state_stale_running_sleep", NOON, R.string.btai_state_stale_running_sleep);

        BTAIWhatsNextLogic.Outcome noEstimate = new BTAIWhatsNextLogic.Outcome(
                BTAIWhatsNextLogic.Kind.ASLEEP_NO_ESTIMATE);
        noEstimate.sleepStart = plusMinutes(NOON, -75d);
        noEstimate.ageDays = 200;
        // The outcome is handed to the view but left null in the Case, so the matrix lists it
        // under not_band_classified.
        cases.add(new Case("state_asleep_no_estimate", NOON, null, false,
                v -> v.showOutcome(noEstimate, false)));

        // same at night
        BTAIWhatsNextLogic.Outcome noEstimateNight = new BTAIWhatsNextLogic.Outcome(
                BTAIWhatsNextLogic.Kind.ASLEEP_NO_ESTIMATE);
        noEstimateNight.sleepStart = plusMinutes(NIGHT, -75d);
        noEstimateNight.ageDays = 200;
        cases.add(new Case("state_asleep_no_estimate_night", NIGHT, null, false,
                v -> v.showOutcome(noEstimateNight, false)));

        state(cases, "state_baby_too_old", NOON, R.string.btai_state_baby_too_old);

        // expired card + minimized variant, at noon
        double EXPIRED = NOON;
        cases.add(new Case("state_expired", EXPIRED, null, null, v -> v.showExpired(false)));
        cases.add(new Case("state_expired_minimized", EXPIRED, null, null, v -> v.showExpired(true)));

        // ---- trial chrome ----
        // The preview days-left badge, one case per value.
        chrome(cases, "trial_day1_badge3", NOON, v -> v.setPreviewDaysLeft(3));
        chrome(cases, "trial_day2_badge2", NOON, v -> v.setPreviewDaysLeft(2));
        chrome(cases, "trial_day3_badge1", NOON, v -> v.setPreviewDaysLeft(1));
        chrome(cases, "trial_ends_today", NOON, v -> v.setPreviewDaysLeft(0));
        // Footer hint + timeline captions.
        chrome(cases, "trial_footer_hint", NOON, v -> {
            v.setPreviewDaysLeft(3);
            v.setShowsFooterHint(true);
            v.setTimelineCaptions(true);
        });
        // Overlays over a working card.
        chrome(cases, "overlay_loading", NOON, v -> v.showLoadingOverlay(true));
        chrome(cases, "overlay_unavailable", NOON, v -> v.showUnavailable(true, false));
        chrome(cases, "overlay_unavailable_reboot", NOON, v -> v.showUnavailable(true, true));
        // Unavailable shown after loading, then loading turned off.
        chrome(cases, "overlay_unavailable_after_loading", NOON, v -> {
            v.showLoadingOverlay(true);
            v.showUnavailable(true, true);
            v.showLoadingOverlay(false);
        });
        return cases;
    }

    /** A card showing the given outcome, rows expanded. */
    private void add(List<Case> cases, String name, double now, BTAIWhatsNextLogic.Outcome o) {
        // Passes false for rowsCollapsed, so rows are stored as expanded for this case.
        cases.add(new Case(name, now, o, false, v -> v.showOutcome(o, false)));
    }

    /**
     * Resolves the message through the view's themed context, so the text is in the language being
     * rendered.
     */
    private void state(List<Case> cases, String name, double now, int messageId) {
        cases.add(new Case(name, now, null, null,
                v -> v.showMessage(BTAIWhatsNextCardView.stateMessage(v.getContext(), messageId))));
    }

    /** A trial-chrome case: the standard awake card plus one chrome variant to toggle. */
    private void chrome(List<Case> cases, String name, double now, Apply extra) {
        // Builds a fresh awake outcome per chrome case. The lambda shows it first and applies the
        // extra toggles after, so the toggles act on a populated card.
        BTAIWhatsNextLogic.Outcome o = awake(now);
        cases.add(new Case(name, now, o, false, v -> {
            v.showOutcome(o, false);
            extra.accept(v);
        }));
    }
}
