/*
 * Holds one record of a Long timeOfPuff plus twenty-eight nullable Float readings, and maps each
 * one to a JSON key of the same name through Gson's SerializedName. Every field can be written in
 * two ways: with a plain void setter, or with a fluent method of the same name that returns this
 * so that calls can be chained. equals, hashCode and toString all cover the same twenty-nine
 * fields in the same order. A field added to the class must be added to all three, or two records
 * that differ only in that field will compare equal and print the same. No method checks ranges,
 * relations between fields, or nulls.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * A plain mutable holder with no constructor but Java's implicit one, so a new instance starts
 * with every reading null. Nothing is synchronized, so an instance shared between threads needs
 * outside coordination.
 */
public class PuffDTO {

	/**
	 * Each SerializedName string equals its field name, so the JSON key and the Java name match
	 * today. Renaming a field leaves its JSON key unchanged while the annotation stays; editing
	 * the annotation string changes the key on the wire.
	 */
	@SerializedName("timeOfPuff")
	private Long timeOfPuff = null;
	@SerializedName("accInhMaxTime")
	private Float accInhMaxTime = null;
	@SerializedName("accInhMinTime")
	private Float accInhMinTime = null;
	@SerializedName("accExhMaxTime")
	private Float accExhMaxTime = null;
	@SerializedName("accExhMinTime")
	private Float accExhMinTime = null;
	@SerializedName("accInhMaxVal")
	private Float accInhMaxVal = null;
	@SerializedName("accInhMinVal")
	private Float accInhMinVal = null;
	@SerializedName("accExhMaxVal")
	private Float accExhMaxVal = null;
	@SerializedName("accExhMinVal")
	private Float accExhMinVal = null;
	@SerializedName("accStaticTimeGap")
	private Float accStaticTimeGap = null;
	@SerializedName("accStaticSigma")
	private Float accStaticSigma = null;
	@SerializedName("accStaticRoll")
	private Float accStaticRoll = null;
	@SerializedName("accStaticPitch")
	private Float accStaticPitch = null;
	@SerializedName("accStaticMinSigma")
	private Float accStaticMinSigma = null;
	@SerializedName("accStaticMinRoll")
	private Float accStaticMinRoll = null;
	@SerializedName("accStaticMinPitch")
	private Float accStaticMinPitch = null;
	/**
	 * Unlike the acc group, which has both Min and Max variants for Inh and Exh time and value,
	 * the gyro group has only Max variants for those four.
	 */
	@SerializedName("gyroInhMaxTime")
	private Float gyroInhMaxTime = null;
	@SerializedName("gyroExhMaxTime")
	private Float gyroExhMaxTime = null;
	@SerializedName("gyroInhMaxVal")
	private Float gyroInhMaxVal = null;
	@SerializedName("gyroExhMaxVal")
	private Float gyroExhMaxVal = null;
	@SerializedName("gyroStaticSigma")
	private Float gyroStaticSigma = null;
	@SerializedName("gyroStaticMinSigma")
	private Float gyroStaticMinSigma = null;
	/**
	 * The gyroStatic fields from here down mix Min and non-Min variants of AccMean, AccRoll,
	 * AccPitch, AccYaw and AccSigma. Only Mean and Sigma have both variants; Roll, Pitch and Yaw
	 * appear only as Min.
	 */
	@SerializedName("gyroStaticMinAccMean")
	private Float gyroStaticMinAccMean = null;
	@SerializedName("gyroStaticAccMean")
	private Float gyroStaticAccMean = null;
	@SerializedName("gyroStaticMinAccRoll")
	private Float gyroStaticMinAccRoll = null;
	@SerializedName("gyroStaticMinAccPitch")
	private Float gyroStaticMinAccPitch = null;
	@SerializedName("gyroStaticMinAccYaw")
	private Float gyroStaticMinAccYaw = null;
	@SerializedName("gyroStaticMinAccSigma")
	private Float gyroStaticMinAccSigma = null;
	@SerializedName("gyroStaticAccSigma")
	private Float gyroStaticAccSigma = null;

	/**
	 * Puff time
	 *
	 * @return timeOfPuff
	 **/
	@ApiModelProperty(value = "")
	public Long getTimeOfPuff() {
		return timeOfPuff;
	}

	/**
	 * The void setter and the fluent method below write the same field, so which one a caller uses
	 * only affects whether the call can be chained.
	 */
	public void setTimeOfPuff(Long timeOfPuff) {
		this.timeOfPuff = timeOfPuff;
	}

	/**
	 * Returns this after assigning, for example new PuffDTO().timeOfPuff(5L).accInhMaxTime(1.5f)
	 * builds one instance with both fields set. Every later fluent method follows the same
	 * pattern.
	 */
	public PuffDTO timeOfPuff(Long timeOfPuff) {
		this.timeOfPuff = timeOfPuff;
		return this;
	}

	/**
	 * Get accInhMaxTime
	 *
	 * @return accInhMaxTime
	 **/
	@ApiModelProperty(value = "")
	public Float getAccInhMaxTime() {
		return accInhMaxTime;
	}

	/**
	 * Stores the reference as given, null included. No check ties accInhMaxTime to accInhMinTime
	 * or to any other field.
	 */
	public void setAccInhMaxTime(Float accInhMaxTime) {
		this.accInhMaxTime = accInhMaxTime;
	}

	public PuffDTO accInhMaxTime(Float accInhMaxTime) {
		this.accInhMaxTime = accInhMaxTime;
		return this;
	}

	/**
	 * Get accInhMinTime
	 *
	 * @return accInhMinTime
	 **/
	@ApiModelProperty(value = "")
	public Float getAccInhMinTime() {
		return accInhMinTime;
	}

	public void setAccInhMinTime(Float accInhMinTime) {
		this.accInhMinTime = accInhMinTime;
	}

	public PuffDTO accInhMinTime(Float accInhMinTime) {
		this.accInhMinTime = accInhMinTime;
		return this;
	}

	/**
	 * Get accExhMaxTime
	 *
	 * @return accExhMaxTime
	 **/
	@ApiModelProperty(value = "")
	public Float getAccExhMaxTime() {
		return accExhMaxTime;
	}

	public void setAccExhMaxTime(Float accExhMaxTime) {
		this.accExhMaxTime = accExhMaxTime;
	}

	public PuffDTO accExhMaxTime(Float accExhMaxTime) {
		this.accExhMaxTime = accExhMaxTime;
		return this;
	}

	/**
	 * Get accExhMinTime
	 *
	 * @return accExhMinTime
	 **/
	@ApiModelProperty(value = "")
	public Float getAccExhMinTime() {
		return accExhMinTime;
	}

	public void setAccExhMinTime(Float accExhMinTime) {
		this.accExhMinTime = accExhMinTime;
	}

	public PuffDTO accExhMinTime(Float accExhMinTime) {
		this.accExhMinTime = accExhMinTime;
		return this;
	}

	/**
	 * Get accInhMaxVal
	 *
	 * @return accInhMaxVal
	 **/
	@ApiModelProperty(value = "")
	public Float getAccInhMaxVal() {
		return accInhMaxVal;
	}

	public void setAccInhMaxVal(Float accInhMaxVal) {
		this.accInhMaxVal = accInhMaxVal;
	}

	public PuffDTO accInhMaxVal(Float accInhMaxVal) {
		this.accInhMaxVal = accInhMaxVal;
		return this;
	}

	/**
	 * Get accInhMinVal
	 *
	 * @return accInhMinVal
	 **/
	@ApiModelProperty(value = "")
	public Float getAccInhMinVal() {
		return accInhMinVal;
	}

	public void setAccInhMinVal(Float accInhMinVal) {
		this.accInhMinVal = accInhMinVal;
	}

	public PuffDTO accInhMinVal(Float accInhMinVal) {
		this.accInhMinVal = accInhMinVal;
		return this;
	}

	/**
	 * Get accExhMaxVal
	 *
	 * @return accExhMaxVal
	 **/
	@ApiModelProperty(value = "")
	public Float getAccExhMaxVal() {
		return accExhMaxVal;
	}

	public void setAccExhMaxVal(Float accExhMaxVal) {
		this.accExhMaxVal = accExhMaxVal;
	}

	public PuffDTO accExhMaxVal(Float accExhMaxVal) {
		this.accExhMaxVal = accExhMaxVal;
		return this;
	}

	/**
	 * Get accExhMinVal
	 *
	 * @return accExhMinVal
	 **/
	@ApiModelProperty(value = "")
	public Float getAccExhMinVal() {
		return accExhMinVal;
	}

	public void setAccExhMinVal(Float accExhMinVal) {
		this.accExhMinVal = accExhMinVal;
	}

	public PuffDTO accExhMinVal(Float accExhMinVal) {
		this.accExhMinVal = accExhMinVal;
		return this;
	}

	/**
	 * Get accStaticTimeGap
	 *
	 * @return accStaticTimeGap
	 **/
	@ApiModelProperty(value = "")
	public Float getAccStaticTimeGap() {
		return accStaticTimeGap;
	}

	public void setAccStaticTimeGap(Float accStaticTimeGap) {
		this.accStaticTimeGap = accStaticTimeGap;
	}

	public PuffDTO accStaticTimeGap(Float accStaticTimeGap) {
		this.accStaticTimeGap = accStaticTimeGap;
		return this;
	}

	/**
	 * Get accStaticSigma
	 *
	 * @return accStaticSigma
	 **/
	@ApiModelProperty(value = "")
	public Float getAccStaticSigma() {
		return accStaticSigma;
	}

	public void setAccStaticSigma(Float accStaticSigma) {
		this.accStaticSigma = accStaticSigma;
	}

	public PuffDTO accStaticSigma(Float accStaticSigma) {
		this.accStaticSigma = accStaticSigma;
		return this;
	}

	/**
	 * Get accStaticRoll
	 *
	 * @return accStaticRoll
	 **/
	@ApiModelProperty(value = "")
	public Float getAccStaticRoll() {
		return accStaticRoll;
	}

	public void setAccStaticRoll(Float accStaticRoll) {
		this.accStaticRoll = accStaticRoll;
	}

	public PuffDTO accStaticRoll(Float accStaticRoll) {
		this.accStaticRoll = accStaticRoll;
		return this;
	}

	/**
	 * Get accStaticPitch
	 *
	 * @return accStaticPitch
	 **/
	@ApiModelProperty(value = "")
	public Float getAccStaticPitch() {
		return accStaticPitch;
	}

	public void setAccStaticPitch(Float accStaticPitch) {
		this.accStaticPitch = accStaticPitch;
	}

	public PuffDTO accStaticPitch(Float accStaticPitch) {
		this.accStaticPitch = accStaticPitch;
		return this;
	}

	/**
	 * Get accStaticMinSigma
	 *
	 * @return accStaticMinSigma
	 **/
	@ApiModelProperty(value = "")
	public Float getAccStaticMinSigma() {
		return accStaticMinSigma;
	}

	public void setAccStaticMinSigma(Float accStaticMinSigma) {
		this.accStaticMinSigma = accStaticMinSigma;
	}

	public PuffDTO accStaticMinSigma(Float accStaticMinSigma) {
		this.accStaticMinSigma = accStaticMinSigma;
		return this;
	}

	/**
	 * Get accStaticMinRoll
	 *
	 * @return accStaticMinRoll
	 **/
	@ApiModelProperty(value = "")
	public Float getAccStaticMinRoll() {
		return accStaticMinRoll;
	}

	public void setAccStaticMinRoll(Float accStaticMinRoll) {
		this.accStaticMinRoll = accStaticMinRoll;
	}

	public PuffDTO accStaticMinRoll(Float accStaticMinRoll) {
		this.accStaticMinRoll = accStaticMinRoll;
		return this;
	}

	/**
	 * Get accStaticMinPitch
	 *
	 * @return accStaticMinPitch
	 **/
	@ApiModelProperty(value = "")
	public Float getAccStaticMinPitch() {
		return accStaticMinPitch;
	}

	public void setAccStaticMinPitch(Float accStaticMinPitch) {
		this.accStaticMinPitch = accStaticMinPitch;
	}

	public PuffDTO accStaticMinPitch(Float accStaticMinPitch) {
		this.accStaticMinPitch = accStaticMinPitch;
		return this;
	}

	/**
	 * Get gyroInhMaxTime
	 *
	 * @return gyroInhMaxTime
	 **/
	@ApiModelProperty(value = "")
	public Float getGyroInhMaxTime() {
		return gyroInhMaxTime;
	}

	public void setGyroInhMaxTime(Float gyroInhMaxTime) {
		this.gyroInhMaxTime = gyroInhMaxTime;
	}

	/**
	 * Same assign-and-return-this pattern as the acc methods, so acc and gyro calls can be mixed
	 * freely in one chain.
	 */
	public PuffDTO gyroInhMaxTime(Float gyroInhMaxTime) {
		this.gyroInhMaxTime = gyroInhMaxTime;
		return this;
	}

	/**
	 * Get gyroExhMaxTime
	 *
	 * @return gyroExhMaxTime
	 **/
	@ApiModelProperty(value = "")
	public Float getGyroExhMaxTime() {
		return gyroExhMaxTime;
	}

	public void setGyroExhMaxTime(Float gyroExhMaxTime) {
		this.gyroExhMaxTime = gyroExhMaxTime;
	}

	public PuffDTO gyroExhMaxTime(Float gyroExhMaxTime) {
		this.gyroExhMaxTime = gyroExhMaxTime;
		return this;
	}

	/**
	 * Get gyroInhMaxVal
	 *
	 * @return gyroInhMaxVal
	 **/
	@ApiModelProperty(value = "")
	public Float getGyroInhMaxVal() {
		return gyroInhMaxVal;
	}

	public void setGyroInhMaxVal(Float gyroInhMaxVal) {
		this.gyroInhMaxVal = gyroInhMaxVal;
	}

	public PuffDTO gyroInhMaxVal(Float gyroInhMaxVal) {
		this.gyroInhMaxVal = gyroInhMaxVal;
		return this;
	}

	/**
	 * Get gyroExhMaxVal
	 *
	 * @return gyroExhMaxVal
	 **/
	@ApiModelProperty(value = "")
	public Float getGyroExhMaxVal() {
		return gyroExhMaxVal;
	}

	public void setGyroExhMaxVal(Float gyroExhMaxVal) {
		this.gyroExhMaxVal = gyroExhMaxVal;
	}

	public PuffDTO gyroExhMaxVal(Float gyroExhMaxVal) {
		this.gyroExhMaxVal = gyroExhMaxVal;
		return this;
	}

	/**
	 * Get gyroStaticSigma
	 *
	 * @return gyroStaticSigma
	 **/
	@ApiModelProperty(value = "")
	public Float getGyroStaticSigma() {
		return gyroStaticSigma;
	}

	public void setGyroStaticSigma(Float gyroStaticSigma) {
		this.gyroStaticSigma = gyroStaticSigma;
	}

	public PuffDTO gyroStaticSigma(Float gyroStaticSigma) {
		this.gyroStaticSigma = gyroStaticSigma;
		return this;
	}

	/**
	 * Get gyroStaticMinSigma
	 *
	 * @return gyroStaticMinSigma
	 **/
	@ApiModelProperty(value = "")
	public Float getGyroStaticMinSigma() {
		return gyroStaticMinSigma;
	}

	public void setGyroStaticMinSigma(Float gyroStaticMinSigma) {
		this.gyroStaticMinSigma = gyroStaticMinSigma;
	}

	public PuffDTO gyroStaticMinSigma(Float gyroStaticMinSigma) {
		this.gyroStaticMinSigma = gyroStaticMinSigma;
		return this;
	}

	/**
	 * Get gyroStaticMinAccMean
	 *
	 * @return gyroStaticMinAccMean
	 **/
	@ApiModelProperty(value = "")
	public Float getGyroStaticMinAccMean() {
		return gyroStaticMinAccMean;
	}

	public void setGyroStaticMinAccMean(Float gyroStaticMinAccMean) {
		this.gyroStaticMinAccMean = gyroStaticMinAccMean;
	}

	/**
	 * Setting the Min variant leaves the plain gyroStaticAccMean untouched; the two are fully
	 * independent fields.
	 */
	public PuffDTO gyroStaticMinAccMean(Float gyroStaticMinAccMean) {
		this.gyroStaticMinAccMean = gyroStaticMinAccMean;
		return this;
	}

	/**
	 * Get gyroStaticAccMean
	 *
	 * @return gyroStaticAccMean
	 **/
	@ApiModelProperty(value = "")
	public Float getGyroStaticAccMean() {
		return gyroStaticAccMean;
	}

	public void setGyroStaticAccMean(Float gyroStaticAccMean) {
		this.gyroStaticAccMean = gyroStaticAccMean;
	}

	public PuffDTO gyroStaticAccMean(Float gyroStaticAccMean) {
		this.gyroStaticAccMean = gyroStaticAccMean;
		return this;
	}

	/**
	 * Get gyroStaticMinAccRoll
	 *
	 * @return gyroStaticMinAccRoll
	 **/
	@ApiModelProperty(value = "")
	public Float getGyroStaticMinAccRoll() {
		return gyroStaticMinAccRoll;
	}

	public void setGyroStaticMinAccRoll(Float gyroStaticMinAccRoll) {
		this.gyroStaticMinAccRoll = gyroStaticMinAccRoll;
	}

	public PuffDTO gyroStaticMinAccRoll(Float gyroStaticMinAccRoll) {
		this.gyroStaticMinAccRoll = gyroStaticMinAccRoll;
		return this;
	}

	/**
	 * Get gyroStaticMinAccPitch
	 *
	 * @return gyroStaticMinAccPitch
	 **/
	@ApiModelProperty(value = "")
	public Float getGyroStaticMinAccPitch() {
		return gyroStaticMinAccPitch;
	}

	public void setGyroStaticMinAccPitch(Float gyroStaticMinAccPitch) {
		this.gyroStaticMinAccPitch = gyroStaticMinAccPitch;
	}

	public PuffDTO gyroStaticMinAccPitch(Float gyroStaticMinAccPitch) {
		this.gyroStaticMinAccPitch = gyroStaticMinAccPitch;
		return this;
	}

	/**
	 * Get gyroStaticMinAccYaw
	 *
	 * @return gyroStaticMinAccYaw
	 **/
	@ApiModelProperty(value = "")
	public Float getGyroStaticMinAccYaw() {
		return gyroStaticMinAccYaw;
	}

	public void setGyroStaticMinAccYaw(Float gyroStaticMinAccYaw) {
		this.gyroStaticMinAccYaw = gyroStaticMinAccYaw;
	}

	public PuffDTO gyroStaticMinAccYaw(Float gyroStaticMinAccYaw) {
		this.gyroStaticMinAccYaw = gyroStaticMinAccYaw;
		return this;
	}

	/**
	 * Get gyroStaticMinAccSigma
	 *
	 * @return gyroStaticMinAccSigma
	 **/
	@ApiModelProperty(value = "")
	public Float getGyroStaticMinAccSigma() {
		return gyroStaticMinAccSigma;
	}

	public void setGyroStaticMinAccSigma(Float gyroStaticMinAccSigma) {
		this.gyroStaticMinAccSigma = gyroStaticMinAccSigma;
	}

	public PuffDTO gyroStaticMinAccSigma(Float gyroStaticMinAccSigma) {
		this.gyroStaticMinAccSigma = gyroStaticMinAccSigma;
		return this;
	}

	/**
	 * Get gyroStaticAccSigma
	 *
	 * @return gyroStaticAccSigma
	 **/
	@ApiModelProperty(value = "")
	public Float getGyroStaticAccSigma() {
		return gyroStaticAccSigma;
	}

	public void setGyroStaticAccSigma(Float gyroStaticAccSigma) {
		this.gyroStaticAccSigma = gyroStaticAccSigma;
	}

	/**
	 * This is the last fluent method; any new field needs its getter, setter and fluent method
	 * added alongside the other three methods below.
	 */
	public PuffDTO gyroStaticAccSigma(Float gyroStaticAccSigma) {
		this.gyroStaticAccSigma = gyroStaticAccSigma;
		return this;
	}

	/**
	 * Two records are equal when all twenty-nine fields match, with both sides null counted as a
	 * match.
	 */
	@Override
	public boolean equals(java.lang.Object o) {
		// A reference to itself returns early without comparing any field.
		if (this == o) {
			return true;
		}
		// Uses getClass instead of instanceof, so an instance of any subclass never equals a
		// PuffDTO. This keeps a.equals(b) and b.equals(a) in agreement.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		PuffDTO dto = (PuffDTO) o;
		// The form !(!x || !y || ...) is x && y && ... by De Morgan's law, and it stops at the
		// first field that differs. Objects.equals on two Float values uses Float.equals, which
		// compares bit patterns. So two NaN readings count as equal, but 0.0f and -0.0f do not,
		// even though 0.0f == -0.0f is true for primitives.
		return !(!Objects.equals(this.timeOfPuff, dto.timeOfPuff)
				|| !Objects.equals(this.accInhMaxTime, dto.accInhMaxTime)
				|| !Objects.equals(this.accInhMinTime, dto.accInhMinTime)
				|| !Objects.equals(this.accExhMaxTime, dto.accExhMaxTime)
				|| !Objects.equals(this.accExhMinTime, dto.accExhMinTime)
				|| !Objects.equals(this.accInhMaxVal, dto.accInhMaxVal)
				|| !Objects.equals(this.accInhMinVal, dto.accInhMinVal)
				|| !Objects.equals(this.accExhMaxVal, dto.accExhMaxVal)
				|| !Objects.equals(this.accExhMinVal, dto.accExhMinVal)
				|| !Objects.equals(this.accStaticTimeGap, dto.accStaticTimeGap)
				|| !Objects.equals(this.accStaticSigma, dto.accStaticSigma)
				|| !Objects.equals(this.accStaticRoll, dto.accStaticRoll)
				|| !Objects.equals(this.accStaticPitch, dto.accStaticPitch)
				|| !Objects.equals(this.accStaticMinSigma, dto.accStaticMinSigma)
				|| !Objects.equals(this.accStaticMinRoll, dto.accStaticMinRoll)
				|| !Objects.equals(this.accStaticMinPitch, dto.accStaticMinPitch)
				|| !Objects.equals(this.gyroInhMaxTime, dto.gyroInhMaxTime)
				|| !Objects.equals(this.gyroExhMaxTime, dto.gyroExhMaxTime)
				|| !Objects.equals(this.gyroInhMaxVal, dto.gyroInhMaxVal)
				|| !Objects.equals(this.gyroExhMaxVal, dto.gyroExhMaxVal)
				|| !Objects.equals(this.gyroStaticSigma, dto.gyroStaticSigma)
				|| !Objects.equals(this.gyroStaticMinSigma, dto.gyroStaticMinSigma)
				|| !Objects.equals(this.gyroStaticMinAccMean, dto.gyroStaticMinAccMean)
				|| !Objects.equals(this.gyroStaticAccMean, dto.gyroStaticAccMean)
				|| !Objects.equals(this.gyroStaticMinAccRoll, dto.gyroStaticMinAccRoll)
				|| !Objects.equals(this.gyroStaticMinAccPitch, dto.gyroStaticMinAccPitch)
				|| !Objects.equals(this.gyroStaticMinAccYaw, dto.gyroStaticMinAccYaw)
				|| !Objects.equals(this.gyroStaticMinAccSigma, dto.gyroStaticMinAccSigma)
				|| !Objects.equals(this.gyroStaticAccSigma, dto.gyroStaticAccSigma));
	}

	/**
	 * Kept consistent with equals by hashing the same twenty-nine fields. Equal records therefore
	 * always give equal hash codes, which HashMap and HashSet rely on.
	 */
	@Override
	public int hashCode() {
		// Objects.hash delegates to Arrays.hashCode over the arguments, so a null field
		// contributes 0 and argument order matters. The fields are passed in declaration order,
		// matching equals and toString. Like Float.equals, Float.hashCode is based on bits, so
		// 0.0f and -0.0f usually hash differently, which agrees with equals treating them as
		// different.
		return Objects.hash(timeOfPuff, accInhMaxTime, accInhMinTime, accExhMaxTime, accExhMinTime, accInhMaxVal,
				accInhMinVal, accExhMaxVal, accExhMinVal, accStaticTimeGap, accStaticSigma, accStaticRoll,
				accStaticPitch, accStaticMinSigma, accStaticMinRoll, accStaticMinPitch, gyroInhMaxTime, gyroExhMaxTime,
				gyroInhMaxVal, gyroExhMaxVal, gyroStaticSigma, gyroStaticMinSigma, gyroStaticMinAccMean,
				gyroStaticAccMean, gyroStaticMinAccRoll, gyroStaticMinAccPitch, gyroStaticMinAccYaw,
				gyroStaticMinAccSigma, gyroStaticAccSigma);
	}

	/**
	 * Builds a multi-line dump with one "    name: value" line per field, for logs and debugging
	 * rather than for JSON output.
	 */
	@Override
	public java.lang.String toString() {
		java.lang.StringBuilder sb = new java.lang.StringBuilder();
		// The opening line starts with the word class followed by the simple class name, and the
		// closing brace is appended at the end without a trailing newline.
		sb.append("class PuffDTO {\n");

		// Each value passes through toIndentedString so that a null prints as null and any
		// embedded newline is re-indented. Float and Long string forms contain no newlines, so in
		// practice the value appears unchanged.
		sb.append("    timeOfPuff: ").append(toIndentedString(timeOfPuff)).append("\n");
		sb.append("    accInhMaxTime: ").append(toIndentedString(accInhMaxTime)).append("\n");
		sb.append("    accInhMinTime: ").append(toIndentedString(accInhMinTime)).append("\n");
		sb.append("    accExhMaxTime: ").append(toIndentedString(accExhMaxTime)).append("\n");
		sb.append("    accExhMinTime: ").append(toIndentedString(accExhMinTime)).append("\n");
		sb.append("    accInhMaxVal: ").append(toIndentedString(accInhMaxVal)).append("\n");
		sb.append("    accInhMinVal: ").append(toIndentedString(accInhMinVal)).append("\n");
		sb.append("    accExhMaxVal: ").append(toIndentedString(accExhMaxVal)).append("\n");
		sb.append("    accExhMinVal: ").append(toIndentedString(accExhMinVal)).append("\n");
		sb.append("    accStaticTimeGap: ").append(toIndentedString(accStaticTimeGap)).append("\n");
		sb.append("    accStaticSigma: ").append(toIndentedString(accStaticSigma)).append("\n");
		sb.append("    accStaticRoll: ").append(toIndentedString(accStaticRoll)).append("\n");
		sb.append("    accStaticPitch: ").append(toIndentedString(accStaticPitch)).append("\n");
		sb.append("    accStaticMinSigma: ").append(toIndentedString(accStaticMinSigma)).append("\n");
		sb.append("    accStaticMinRoll: ").append(toIndentedString(accStaticMinRoll)).append("\n");
		sb.append("    accStaticMinPitch: ").append(toIndentedString(accStaticMinPitch)).append("\n");
		sb.append("    gyroInhMaxTime: ").append(toIndentedString(gyroInhMaxTime)).append("\n");
		sb.append("    gyroExhMaxTime: ").append(toIndentedString(gyroExhMaxTime)).append("\n");
		sb.append("    gyroInhMaxVal: ").append(toIndentedString(gyroInhMaxVal)).append("\n");
		sb.append("    gyroExhMaxVal: ").append(toIndentedString(gyroExhMaxVal)).append("\n");
		sb.append("    gyroStaticSigma: ").append(toIndentedString(gyroStaticSigma)).append("\n");
		sb.append("    gyroStaticMinSigma: ").append(toIndentedString(gyroStaticMinSigma)).append("\n");
		sb.append("    gyroStaticMinAccMean: ").append(toIndentedString(gyroStaticMinAccMean)).append("\n");
		sb.append("    gyroStaticAccMean: ").append(toIndentedString(gyroStaticAccMean)).append("\n");
		sb.append("    gyroStaticMinAccRoll: ").append(toIndentedString(gyroStaticMinAccRoll)).append("\n");
		sb.append("    gyroStaticMinAccPitch: ").append(toIndentedString(gyroStaticMinAccPitch)).append("\n");
		sb.append("    gyroStaticMinAccYaw: ").append(toIndentedString(gyroStaticMinAccYaw)).append("\n");
		sb.append("    gyroStaticMinAccSigma: ").append(toIndentedString(gyroStaticMinAccSigma)).append("\n");
		sb.append("    gyroStaticAccSigma: ").append(toIndentedString(gyroStaticAccSigma)).append("\n");
		// The closing brace has no newline before it beyond the one ending the last field line, so
		// a record with every field null still prints twenty-nine lines between the braces.
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Convert the given object to string with each line indented by 4 spaces
	 * (except the first line).
	 */
	private String toIndentedString(java.lang.Object o) {
		// Accepts any Object so the same helper serves both the Long field and the Float fields.
		if (o == null) {
			// A null field prints as the four-letter text null, the same text that
			// StringBuilder.append gives for a null reference.
			return "null";
		}
		// Adds four spaces after every newline so that continuation lines line up under the
		// field's own indent. For example, a value whose toString is "a\nb" becomes "a\n    b".
		// The first line gets no extra indent because the caller has already written "    name: "
		// in front of it.
		return o.toString().replace("\n", "\n    ");
	}
}
