/*
 * Carries a small per-uid statistics result that Gson maps to and from JSON, with five nullable
 * fields that each have a fluent method returning this, a bean getter and a void setter. Nothing
 * is computed here: lastMonth and monthAgo are stored Long values, and lastSession and
 * firstSession are kept as Strings with no parsing or ordering check. equals, hashCode and
 * toString cover all five fields in declaration order.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * The implicit constructor leaves all five fields null, so an unset count reads as null rather
 * than 0.
 */
public class SinglePatientStatisticsResponse {
  @SerializedName("uid")
  private Long uid = null;

  @SerializedName("lastMonth")
  private Long lastMonth = null;

  @SerializedName("monthAgo")
  private Long monthAgo = null;

  /**
   * Kept as text, so equals compares the exact strings with no normalization.
   */
  @SerializedName("lastSession")
  private String lastSession = null;

  @SerializedName("firstSession")
  private String firstSession = null;

  public SinglePatientStatisticsResponse uid(Long uid) {
    this.uid = uid;
    return this;
  }

   /**
   * Get uid
   * @return uid
  **/
  @ApiModelProperty(value = "")
  public Long getUid() {
    return uid;
  }

  public void setUid(Long uid) {
    this.uid = uid;
  }

  public SinglePatientStatisticsResponse lastMonth(Long lastMonth) {
    this.lastMonth = lastMonth;
    return this;
  }

   /**
   * Get lastMonth
   * @return lastMonth
  **/
  @ApiModelProperty(value = "")
  public Long getLastMonth() {
    // Returns null when unset, and unboxing that into a long throws NullPointerException.
    return lastMonth;
  }

  public void setLastMonth(Long lastMonth) {
    this.lastMonth = lastMonth;
  }

  public SinglePatientStatisticsResponse monthAgo(Long monthAgo) {
    this.monthAgo = monthAgo;
    return this;
  }

   /**
   * Get monthAgo
   * @return monthAgo
  **/
  @ApiModelProperty(value = "")
  public Long getMonthAgo() {
    return monthAgo;
  }

  public void setMonthAgo(Long monthAgo) {
    this.monthAgo = monthAgo;
  }

  public SinglePatientStatisticsResponse lastSession(String lastSession) {
    this.lastSession = lastSession;
    return this;
  }

   /**
   * Get lastSession
   * @return lastSession
  **/
  @ApiModelProperty(value = "")
  public String getLastSession() {
    return lastSession;
  }

  public void setLastSession(String lastSession) {
    this.lastSession = lastSession;
  }

  public SinglePatientStatisticsResponse firstSession(String firstSession) {
    this.firstSession = firstSession;
    return this;
  }

   /**
   * Get firstSession
   * @return firstSession
  **/
  @ApiModelProperty(value = "")
  public String getFirstSession() {
    return firstSession;
  }

  public void setFirstSession(String firstSession) {
    this.firstSession = firstSession;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Exact class comparison, so a subclass instance never equals this type.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SinglePatientStatisticsResponse singlePatientStatisticsResponse = (SinglePatientStatisticsResponse) o;
    return Objects.equals(this.uid, singlePatientStatisticsResponse.uid) &&
        Objects.equals(this.lastMonth, singlePatientStatisticsResponse.lastMonth) &&
        Objects.equals(this.monthAgo, singlePatientStatisticsResponse.monthAgo) &&
        Objects.equals(this.lastSession, singlePatientStatisticsResponse.lastSession) &&
        Objects.equals(this.firstSession, singlePatientStatisticsResponse.firstSession);
  }

  @Override
  public int hashCode() {
    // The result changes whenever a setter runs, so an instance used as a hash key must not be
    // changed while it is stored.
    return Objects.hash(uid, lastMonth, monthAgo, lastSession, firstSession);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SinglePatientStatisticsResponse {\n");
    
    sb.append("    uid: ").append(toIndentedString(uid)).append("\n");
    sb.append("    lastMonth: ").append(toIndentedString(lastMonth)).append("\n");
    sb.append("    monthAgo: ").append(toIndentedString(monthAgo)).append("\n");
    sb.append("    lastSession: ").append(toIndentedString(lastSession)).append("\n");
    sb.append("    firstSession: ").append(toIndentedString(firstSession)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Puts four spaces after each line break; a null field has already printed as null.
    return o.toString().replace("\n", "\n    ");
  }
}
