/*
 * Holds one puff's acc and gyro feature values, static-phase statistics, roll and pitch changes
 * and a quality score as plain float fields, plus a long time stamp. getJSONObject writes the
 * fields into a new JSONObject under keys that match their field names, and objectFromJSON reads
 * the same keys back into an existing instance. convertPuffToDTO copies the values into a fresh
 * PuffDTO. Both JSON methods catch their own exceptions, so a failure partway through leaves a
 * partly filled object rather than an error for the caller.
 */
package com.ixrevo.data.interfaces;

import com.ixrevo.services.model.PuffDTO;

import org.json.JSONException;
import org.json.JSONObject;

import ixrevo.com.comutils.logger.Logger;

public class PuffInfo {
	/**
	 * timeOfPuff is the only long field, and it is neither put into nor read from JSON here, nor
	 * copied by convertPuffToDTO, so it moves only through its getter and setter.
	 */
	private long timeOfPuff = 0;
	/**
	 * Every float starts at 0, so a new instance serializes as all zeros; objectFromJSON
	 * overwrites fields in place, so a key it never reaches keeps whatever this field held before.
	 */
	private float accInhMaxTime = 0;
	private float accInhMinTime = 0;
	private float accExhMaxTime = 0;
	private float accExhMinTime = 0;
	private float accInhMaxVal = 0;
	private float accInhMinVal = 0;
	private float accExhMaxVal = 0;
	private float accExhMinVal = 0;
	private float accStaticTimeGap = 0;
	private float accStaticSigma = 0;
	private float accStaticRoll = 0;
	private float accStaticPitch = 0;
	
	private float accStaticMinSigma = 0;
	private float accStaticMinRoll = 0;
	private float accStaticMinPitch = 0;
	
	private float gyroInhMaxTime = 0;
	private float gyroExhMaxTime = 0;
	private float gyroInhMaxVal = 0;
	private float gyroExhMaxVal = 0;
	private float gyroStaticSigma = 0;
	private float gyroStaticMinSigma = 0;
	private float gyroStaticMinAccMean = 0;
	private float gyroStaticAccMean = 0;
	private float gyroStaticMinAccRoll = 0;
	private float gyroStaticMinAccPitch = 0;
	private float gyroStaticMinAccYaw = 0;
	private float gyroStaticMinAccSigma = 0;
	private float gyroStaticAccSigma = 0;
	
	private float rollChangeBefore=0;
	private float pitchChangeBefore=0;
	private float rollChangeAfter=0;
	private float pitchChangeAfter=0;
	/**
	 * puffQuality is the last key objectFromJSON reads, so a failure on any earlier required key
	 * leaves it at its previous value.
	 */
	private float puffQuality=0;
	/**
	 * Builds a new JSONObject on each call, so changing the returned object never touches this
	 * instance's fields.
	 */
	public JSONObject getJSONObject(){
		JSONObject jsonObject = new JSONObject();
		try{
			// Each float widens to double before it is stored, so a field holding 0.1f comes out
			// as 0.10000000149011612 in the JSON text rather than 0.1.
			jsonObject.put("accInhMaxTime", accInhMaxTime);
			jsonObject.put("accInhMinTime", accInhMinTime);
			jsonObject.put("accExhMaxTime", accExhMaxTime);
			jsonObject.put("accExhMinTime", accExhMinTime);
			jsonObject.put("accInhMaxVal", accInhMaxVal);
			jsonObject.put("accInhMinVal", accInhMinVal);
			jsonObject.put("accExhMaxVal", accExhMaxVal);
			jsonObject.put("accExhMinVal", accExhMinVal);
			jsonObject.put("accStaticTimeGap", accStaticTimeGap);
			jsonObject.put("accStaticSigma", accStaticSigma);
			jsonObject.put("accInhMaxTime", accInhMaxTime);
			jsonObject.put("accInhMinTime", accInhMinTime);
			jsonObject.put("accStaticRoll", accStaticRoll);
			jsonObject.put("accStaticPitch", accStaticPitch);
			jsonObject.put("accStaticMinSigma", accStaticMinSigma);
			jsonObject.put("accStaticMinRoll", accStaticMinRoll);
			jsonObject.put("accStaticMinPitch", accStaticMinPitch);
			
			// Key spelling here must match the keys objectFromJSON reads, or a round trip through
			// JSON would fail on the first mismatched required key.
			jsonObject.put("gyroInhMaxTime", gyroInhMaxTime);
			jsonObject.put("gyroExhMaxTime", gyroExhMaxTime);
			jsonObject.put("gyroInhMaxVal", gyroInhMaxVal);
			jsonObject.put("gyroExhMaxVal", gyroExhMaxVal);
			jsonObject.put("gyroStaticSigma", gyroStaticSigma);
			jsonObject.put("gyroStaticMinSigma", gyroStaticMinSigma);
			jsonObject.put("gyroStaticMinAccMean", gyroStaticMinAccMean);
			jsonObject.put("gyroStaticAccMean", gyroStaticAccMean);
			jsonObject.put("gyroStaticMinAccRoll", gyroStaticMinAccRoll);
			jsonObject.put("gyroStaticMinAccPitch", gyroStaticMinAccPitch);
			jsonObject.put("gyroStaticMinAccYaw", gyroStaticMinAccYaw);
			jsonObject.put("gyroStaticMinAccSigma", gyroStaticMinAccSigma);
			jsonObject.put("gyroStaticAccSigma", gyroStaticAccSigma);
			
			jsonObject.put("rollChangeBefore", rollChangeBefore);
			jsonObject.put("pitchChangeBefore", pitchChangeBefore);
			jsonObject.put("rollChangeAfter", rollChangeAfter);
			jsonObject.put("pitchChangeAfter", pitchChangeAfter);
			jsonObject.put("puffQuality", puffQuality);
			
		}catch(Exception e){
			Logger.d("com.ixrevo.sxutils.network error on puffInfo ..... ");
			e.printStackTrace();
		}
		// The object is returned even after a failure, so callers get a non-null but possibly
		// incomplete JSONObject.
		return jsonObject;
	}
	/**
	 * Fills this instance from the given object in the order shown, overwriting fields one by one;
	 * there is no rollback, so fields read before a failing key keep their new values.
	 */
	public void objectFromJSON(JSONObject jsonObject){
		try{
			// getDouble throws JSONException when the key is missing or its value cannot be read
			// as a number; the cast to float then narrows the double, for example 3.14159265358979
			// becomes 3.1415927.
			this.accInhMaxTime = (float) jsonObject.getDouble("accInhMaxTime");
			this.accInhMinTime= (float) jsonObject.getDouble("accInhMinTime");
			this.accExhMaxTime= (float) jsonObject.getDouble("accExhMaxTime");
			this.accExhMinTime= (float) jsonObject.getDouble("accExhMinTime");
			this.accInhMaxVal= (float) jsonObject.getDouble("accInhMaxVal");
			this.accInhMinVal= (float) jsonObject.getDouble("accInhMinVal");
			this.accExhMinVal= (float) jsonObject.getDouble("accExhMinVal");
			this.accExhMaxVal= (float) jsonObject.getDouble("accExhMaxVal");
			this.accStaticTimeGap= (float) jsonObject.getDouble("accStaticTimeGap");
			this.accStaticSigma= (float) jsonObject.getDouble("accStaticSigma");
			// Read with 0 when absent, as in the band's demo puffs, which leave these keys out.
			this.accStaticRoll= (float) jsonObject.optDouble("accStaticRoll", 0);
			this.accStaticPitch= (float) jsonObject.optDouble("accStaticPitch", 0);
			// From here the reads are required again: if accStaticMinSigma is absent,
			// accStaticRoll and accStaticPitch have already been set but this field and all later
			// ones keep their old values.
			this.accStaticMinSigma= (float) jsonObject.getDouble("accStaticMinSigma");
			this.accStaticMinRoll= (float) jsonObject.getDouble("accStaticMinRoll");
			this.accStaticMinPitch= (float) jsonObject.getDouble("accStaticMinPitch");
			
			this.gyroInhMaxTime= (float) jsonObject.getDouble("gyroInhMaxTime");
			this.gyroExhMaxTime= (float) jsonObject.getDouble("gyroExhMaxTime");
			this.gyroInhMaxVal= (float) jsonObject.getDouble("gyroInhMaxVal");
			this.gyroExhMaxVal= (float) jsonObject.getDouble("gyroExhMaxVal");
			// The same applies to these four gyro fields.
			this.gyroStaticSigma= (float) jsonObject.optDouble("gyroStaticSigma", 0);
			this.gyroStaticMinSigma= (float) jsonObject.optDouble("gyroStaticMinSigma", 0);
			this.gyroStaticAccSigma = (float) jsonObject.optDouble("gyroStaticAccSigma", 0);
			this.gyroStaticAccMean = (float) jsonObject.optDouble("gyroStaticAccMean", 0);
			// The gyroStaticMinAcc keys are still required, unlike the four optional gyro keys
			// read just before them.
			this.gyroStaticMinAccSigma= (float) jsonObject.getDouble("gyroStaticMinAccSigma");
			this.gyroStaticMinAccMean= (float) jsonObject.getDouble("gyroStaticMinAccMean");
			this.gyroStaticMinAccRoll= (float) jsonObject.getDouble("gyroStaticMinAccRoll");
			this.gyroStaticMinAccPitch= (float) jsonObject.getDouble("gyroStaticMinAccPitch");
			this.gyroStaticMinAccYaw= (float) jsonObject.getDouble("gyroStaticMinAccYaw");
			
			// The roll and pitch change values and puffQuality are read only through JSON in this
			// class, with no accessors alongside the others.
			this.rollChangeBefore= (float) jsonObject.getDouble("rollChangeBefore");
			this.pitchChangeBefore= (float) jsonObject.getDouble("pitchChangeBefore");
			this.rollChangeAfter= (float) jsonObject.getDouble("rollChangeAfter");
			this.pitchChangeAfter= (float) jsonObject.getDouble("pitchChangeAfter");
			this.puffQuality = (float) jsonObject.getDouble("puffQuality");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	public long getTimeOfPuff() {
		return timeOfPuff;
	}
	public void setTimeOfPuff(long timeOfPuff) {
		this.timeOfPuff = timeOfPuff;
	}
	/**
	 * The accessors read and write the fields directly with no checks, and the next getJSONObject
	 * or convertPuffToDTO call reflects any value set here, including NaN.
	 */
	public float getAccInhMaxTime() {
		return accInhMaxTime;
	}
	public void setAccInhMaxTime(float accInhMaxTime) {
		this.accInhMaxTime = accInhMaxTime;
	}
	public float getAccInhMinTime() {
		return accInhMinTime;
	}
	public void setAccInhMinTime(float accInhMinTime) {
		this.accInhMinTime = accInhMinTime;
	}
	public float getAccExhMaxTime() {
		return accExhMaxTime;
	}
	public void setAccExhMaxTime(float accExhMaxTime) {
		this.accExhMaxTime = accExhMaxTime;
	}
	public float getAccExhMinTime() {
		return accExhMinTime;
	}
	public void setAccExhMinTime(float accExhMinTime) {
		this.accExhMinTime = accExhMinTime;
	}
	public float getAccInhMaxVal() {
		return accInhMaxVal;
	}
	public void setAccInhMaxVal(float accInhMaxVal) {
		this.accInhMaxVal = accInhMaxVal;
	}
	public float getAccInhMinVal() {
		return accInhMinVal;
	}
	public void setAccInhMinVal(float accInhMinVal) {
		this.accInhMinVal = accInhMinVal;
	}
	public float getAccExhMaxVal() {
		return accExhMaxVal;
	}
	public void setAccExhMaxVal(float accExhMaxVal) {
		this.accExhMaxVal = accExhMaxVal;
	}
	public float getAccExhMinVal() {
		return accExhMinVal;
	}
	public void setAccExhMinVal(float accExhMinVal) {
		this.accExhMinVal = accExhMinVal;
	}
	public float getAccStaticTimeGap() {
		return accStaticTimeGap;
	}
	public void setAccStaticTimeGap(float accStaticTimeGap) {
		this.accStaticTimeGap = accStaticTimeGap;
	}
	public float getAccStaticSigma() {
		return accStaticSigma;
	}
	public void setAccStaticSigma(float accStaticSigma) {
		this.accStaticSigma = accStaticSigma;
	}
	public float getAccStaticRoll() {
		return accStaticRoll;
	}
	public void setAccStaticRoll(float accStaticRoll) {
		this.accStaticRoll = accStaticRoll;
	}
	public float getAccStaticPitch() {
		return accStaticPitch;
	}
	public void setAccStaticPitch(float accStaticPitch) {
		this.accStaticPitch = accStaticPitch;
	}
	
	public float getAccStaticMinSigma() {
		return accStaticMinSigma;
	}
	public void setAccStaticMinSigma(float accStaticMinSigma) {
		this.accStaticMinSigma = accStaticMinSigma;
	}
	public float getAccStaticMinRoll() {
		return accStaticMinRoll;
	}
	public void setAccStaticMinRoll(float accStaticMinRoll) {
		this.accStaticMinRoll = accStaticMinRoll;
	}
	public float getAccStaticMinPitch() {
		return accStaticMinPitch;
	}
	public void setAccStaticMinPitch(float accStaticMinPitch) {
		this.accStaticMinPitch = accStaticMinPitch;
	}
	public float getGyroInhMaxTime() {
		return gyroInhMaxTime;
	}
	public void setGyroInhMaxTime(float gyroInhMaxTime) {
		this.gyroInhMaxTime = gyroInhMaxTime;
	}
	public float getGyroExhMaxTime() {
		return gyroExhMaxTime;
	}
	public void setGyroExhMaxTime(float gyroExhMaxTime) {
		this.gyroExhMaxTime = gyroExhMaxTime;
	}
	public float getGyroInhMaxVal() {
		return gyroInhMaxVal;
	}
	public void setGyroInhMaxVal(float gyroInhMaxVal) {
		this.gyroInhMaxVal = gyroInhMaxVal;
	}
	public float getGyroExhMaxVal() {
		return gyroExhMaxVal;
	}
	public void setGyroExhMaxVal(float gyroExhMaxVal) {
		this.gyroExhMaxVal = gyroExhMaxVal;
	}
	public float getGyroStaticSigma() {
		return gyroStaticSigma;
	}
	public void setGyroStaticSigma(float gyroStaticSigma) {
		this.gyroStaticSigma = gyroStaticSigma;
	}
	public float getGyroStaticMinSigma() {
		return gyroStaticMinSigma;
	}
	public void setGyroStaticMinSigma(float gyroStaticMinSigma) {
		this.gyroStaticMinSigma = gyroStaticMinSigma;
	}
	/**
	 * Creates a new PuffDTO on every call and copies the float values into it, so later changes to
	 * this instance do not reach a DTO that was already returned.
	 */
	public PuffDTO convertPuffToDTO(){
	    PuffDTO puff = new PuffDTO();
	    puff.setAccInhMaxTime(this.accInhMaxTime);
        puff.setAccInhMinTime(this.accInhMinTime);
        puff.setAccExhMaxTime(this.accExhMaxTime);
        puff.setAccExhMinTime(this.accExhMinTime);
        puff.setAccInhMaxVal(this.accInhMaxVal);
        puff.setAccInhMinVal(this.accInhMinVal);
        puff.setAccExhMaxVal(this.accExhMaxVal);
        puff.setAccExhMinVal(this.accExhMinVal);
        puff.setAccStaticTimeGap(this.accStaticTimeGap);
        puff.setAccStaticSigma(this.accStaticSigma);
        
        puff.setAccInhMaxTime(this.accInhMaxTime);
        puff.setAccInhMinTime(this.accInhMinTime);
        puff.setAccStaticRoll(this.accStaticRoll);
        puff.setAccStaticPitch(this.accStaticPitch);
        puff.setAccStaticMinSigma(this.accStaticMinSigma);
        puff.setAccStaticMinRoll(this.accStaticMinRoll);
        puff.setAccStaticMinPitch(this.accStaticMinPitch);
        
        // The gyro values are copied through the matching PuffDTO setters, one per field, in the
        // same order the fields are declared.
        puff.setGyroInhMaxTime(this.gyroInhMaxTime);
        puff.setGyroExhMaxTime(this.gyroExhMaxTime);
        puff.setGyroInhMaxVal(this.gyroInhMaxVal);
        puff.setGyroExhMaxVal(this.gyroExhMaxVal);
        puff.setGyroStaticSigma(this.gyroStaticSigma);
        puff.setGyroStaticMinSigma(this.gyroStaticMinSigma);
        puff.setGyroStaticMinAccMean(this.gyroStaticMinAccMean);
        puff.setGyroStaticAccMean(this.gyroStaticAccMean);
        puff.setGyroStaticMinAccRoll(this.gyroStaticMinAccRoll);
        puff.setGyroStaticMinAccPitch(this.gyroStaticMinAccPitch);
        puff.setGyroStaticMinAccYaw(this.gyroStaticMinAccYaw);
        puff.setGyroStaticMinAccSigma(this.gyroStaticMinAccSigma);
        puff.setGyroStaticAccSigma(this.gyroStaticAccSigma);
        return puff;
	}
}
