/*
 * Supplies a Gson set up once for this app's data objects: pretty-printed output, Date values
 * handled by DateTypeAdapter, and polymorphic BCObject values tagged with their concrete type. A
 * value stored as a BCObject is written with an extra "BCObjectType" field naming its class. On
 * reading, that field selects which subclass to build, so a list of mixed BCObject records
 * round-trips with its subclasses intact.
 */
package com.pelromex.babytracker_android.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.BCObject;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.BabyActivity;
import com.pelromex.babytracker_android.data_objects.Bath;
import com.pelromex.babytracker_android.data_objects.Bottle;
import com.pelromex.babytracker_android.data_objects.ConflictRecord;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.Feed;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.Journal;
import com.pelromex.babytracker_android.data_objects.Joy;
import com.pelromex.babytracker_android.data_objects.Medication;
import com.pelromex.babytracker_android.data_objects.MedicationSelection;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.MilestoneSelection;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherActivityDescription;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.OtherFeedSelection;
import com.pelromex.babytracker_android.data_objects.Picture;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.data_objects.Pumped;
import com.pelromex.babytracker_android.data_objects.Sleep;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.data_objects.Vaccine;
import com.pelromex.babytracker_android.data_objects.VaccineSelection;

import java.util.Date;

public class GsonUtils {
	/**
	 * Each registerSubtype(Class) uses the class's simple name as the label, e.g. a Bottle is
	 * written with "BCObjectType": "Bottle". Renaming a class therefore changes its label, and
	 * JSON saved under the old name no longer maps to it. Registering the same class or label
	 * twice throws when this static field initializes, and serializing a BCObject subclass missing
	 * from this list fails with a JsonParseException.
	 */
	final private static RuntimeTypeAdapterFactory<BCObject> adapter = RuntimeTypeAdapterFactory.of(BCObject.class, "BCObjectType")
   		     .registerSubtype(Baby.class)
   		     .registerSubtype(Activity.class)
   		     .registerSubtype(BabyActivity.class)
   		     .registerSubtype(Bath.class)
   		     .registerSubtype(Bottle.class)
   		     .registerSubtype(ConflictRecord.class)
   		  .registerSubtype(EditableSelection.class)
   		     .registerSubtype(Diaper.class)
   		     .registerSubtype(Feed.class)
   		     .registerSubtype(Formula.class)
   		     .registerSubtype(Growth.class)
   		     .registerSubtype(Journal.class)
   		     .registerSubtype(Joy.class)
   		     .registerSubtype(Medication.class)
   		     .registerSubtype(MedicationSelection.class)
   		     .registerSubtype(Milestone.class)
   		     .registerSubtype(MilestoneSelection.class)
   		     .registerSubtype(Nursing.class)
   		     .registerSubtype(OtherActivity.class)
   		     .registerSubtype(OtherActivityDescription.class)
   		     .registerSubtype(OtherFeed.class)
   		     .registerSubtype(OtherFeedSelection.class)
			.registerSubtype(Picture.class)
   		     .registerSubtype(Pump.class)
   		     .registerSubtype(Pumped.class)
   		     .registerSubtype(Sleep.class)
   		     .registerSubtype(Temperature.class)
   		     .registerSubtype(Vaccine.class)
   		  .registerSubtype(VaccineSelection.class)
   		  .registerSubtype(NursingSession.class);
	final private static DateTypeAdapter timeAdapter = new DateTypeAdapter();
	/**
	 * The builder is shared and only configured here; nothing afterwards changes it, so every Gson
	 * it creates has the same settings.
	 */
	final private static GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting()
			.registerTypeAdapterFactory(GsonUtils.adapter)
			.registerTypeAdapter(Date.class, GsonUtils.timeAdapter);
	/**
	 * Builds a new Gson on every call instead of caching one; callers that serialize often can
	 * keep the returned instance, which Gson allows to be shared across threads.
	 */
	public static Gson getGson() {
		return gsonBuilder.create();
	}
}
