/*
 * Holds one sample preset: a name, an id and per-pad data (sample, color, stop-on-release flag)
 * indexed by pad number. Each pad sample is either a resource id or a file name, fixed by the
 * constructor used and reported by usesResources; the getters index straight into the arrays.
 * toJson and save write the preset as JSON with pads keyed from "1" upward into a private app
 * file.
 */
package com.melvatia.drumpadmachine;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Preset {
	private String name;
	private String id;
	private boolean enabled;
	/**
	 * True when sampleIds holds the samples; the file-name constructors leave sampleIds null and
	 * set this false.
	 */
	private boolean useSampleIds;
	private int[] sampleIds;
	private String[] fileNames;
	private byte[] colors;
	private boolean[] stopOnRelease;
	
	/**
	 * Empty 24-pad file-name preset: every slot starts null, colors 0 and stopOnRelease false, and
	 * sampleIds stays null.
	 */
	public Preset(String name, String id) {
		this.name = name;
		this.id = id;
		enabled = true;
		fileNames = new String[24];
		colors = new byte[24];
		stopOnRelease = new boolean[24];
		useSampleIds = false;
	}
	
	/**
	 * Pad count comes from sampleIds, so colors must hold at least that many entries or arraycopy
	 * throws; stopOnRelease is copied at its own length.
	 */
	public Preset(String name, String id, int[] sampleIds, byte[] colors, boolean[] stopOnRelease) {
		this.name = name;
		this.id = id;
		enabled = true;
		this.sampleIds = new int[sampleIds.length];
		System.arraycopy(sampleIds, 0, this.sampleIds, 0, sampleIds.length);
		this.colors = new byte[sampleIds.length];
		System.arraycopy(colors, 0, this.colors, 0, sampleIds.length);
		this.stopOnRelease = new boolean[stopOnRelease.length];
		System.arraycopy(stopOnRelease, 0, this.stopOnRelease, 0, stopOnRelease.length);
		useSampleIds = true;
	}
	
	/**
	 * Same copying rules as the resource constructor, with file paths as samples so usesResources
	 * reports false.
	 */
	public Preset(String name, String id, String[] fileNames, byte[] colors, boolean[] stopOnRelease) {
		this.name = name;
		this.id = id;
		enabled = true;
		this.fileNames = new String[fileNames.length];
		System.arraycopy(fileNames, 0, this.fileNames, 0, fileNames.length);
		this.colors = new byte[fileNames.length];
		System.arraycopy(colors, 0, this.colors, 0, fileNames.length);
		this.stopOnRelease = new boolean[stopOnRelease.length];
		System.arraycopy(stopOnRelease, 0, this.stopOnRelease, 0, stopOnRelease.length);
		useSampleIds = false;
	}
	
	void setEnabled(boolean value) {
		enabled = value;
	}
	
	boolean isEnabled() {
		return enabled;
	}
	
	public boolean usesResources() {
		return useSampleIds;
	}
	
	public int getResourceId(int sampleNum) {
		return sampleIds[sampleNum];
	}
	
	public String getSamplePath(int sampleNum) {
		return fileNames[sampleNum];
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Downloaded packs are the presets whose sample files carry the "DPM " header on disk; built-in
	 * and dev presets never do.
	 */
	boolean isRemote() {
		// A file-based preset with id "-1" gives false; the same preset with id "7" gives true.
		return !useSampleIds && !"-1".equals(id);
	}
	
	/**
	 * Called as the preset goes onto the pads (clear: its samples are reloaded into the pool).
	 */
	void apply(boolean clear) {
		// The clear flag isn't read; the call only re-enables the preset, after which isBusy
		// reports false.
		enabled = true;
	}
	
	/** A preset that was disabled has not been put on the pads again yet. */
	boolean isBusy() {
		return !enabled;
	}
	
	/** A loaded sample file of this preset gets its "DPM " header back. */
	boolean isReady() {
		return isRemote();
	}
	
	public byte getColor(int sampleNum) {
		return colors[sampleNum];
	}
	
	public boolean getStopOnRelease(int sampleNum) {
		return stopOnRelease[sampleNum];
	}
	
	/**
	 * JSON and I/O errors are dropped, so the caller can't tell a failed save; MODE_PRIVATE
	 * replaces any earlier file of that name, and getBytes uses the platform default charset.
	 */
	public void save(Context context, String fileName) {
		try {
			JSONObject sampleGroupJSON = this.toJson();
			try (FileOutputStream saveStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
				saveStream.write(sampleGroupJSON.toString().getBytes());
			}
		} catch (JSONException e) {
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject groupJs = new JSONObject();
		groupJs.put("id", id);
		groupJs.put("name", name);
		JSONObject filesJs = new JSONObject();
		groupJs.put("files", filesJs);
		// Resource presets get no filename key, only color and stopOnRelease, so the sample ids
		// themselves are not written.
		if (useSampleIds) {
			for (int i=0;i<sampleIds.length;i++) {
				JSONObject fileData = new JSONObject();
				// Pad keys are one-based: index 0 is written under "1", index 23 under "24".
				filesJs.put(Integer.toString(i + 1), fileData);
				fileData.put("color", AppUtils.colorToJson(colors[i]));
				fileData.put("stopOnRelease", (stopOnRelease[i])? "1" : "0");
			}
		}
		else {
			for (int i=0;i<fileNames.length;i++) {
				JSONObject fileData = new JSONObject();
				filesJs.put(Integer.toString(i + 1), fileData);
				fileData.put("filename", fileNames[i]);
				fileData.put("color", AppUtils.colorToJson(colors[i]));
				fileData.put("stopOnRelease", stopOnRelease[i]? "1" : "0");
			}
		}
		return groupJs;
	}
}
