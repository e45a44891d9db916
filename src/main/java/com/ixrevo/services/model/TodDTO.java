/*
 * Pairs two nullable Integers that Gson maps under the keys h and m, with fluent and bean
 * accessors and value-based equals, hashCode and toString.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class TodDTO {
  @SerializedName("h")
  private Integer h = null;

  @SerializedName("m")
  private Integer m = null;

  public TodDTO h(Integer h) {
    this.h = h;
    return this;
  }

   /**
   * Get h
   * @return h
  **/
  @ApiModelProperty(value = "")
  public Integer getH() {
    return h;
  }

  public void setH(Integer h) {
    this.h = h;
  }

  public TodDTO m(Integer m) {
    this.m = m;
    return this;
  }

   /**
   * Get m
   * @return m
  **/
  @ApiModelProperty(value = "")
  public Integer getM() {
    return m;
  }

  public void setM(Integer m) {
    this.m = m;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TodDTO todDTO = (TodDTO) o;
    // Both fields go through Objects.equals, so two instances with h and m both null are equal;
    // neither value is range-checked.
    return Objects.equals(this.h, todDTO.h) &&
        Objects.equals(this.m, todDTO.m);
  }

  @Override
  public int hashCode() {
    // Objects.hash starts at 1 and takes 31 times the running result plus each field's hash: with
    // h=1 and m=2 that gives 31+1=32, then 32*31+2=994, and with both null it gives 961.
    return Objects.hash(h, m);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TodDTO {\n");
    
    sb.append("    h: ").append(toIndentedString(h)).append("\n");
    sb.append("    m: ").append(toIndentedString(m)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }
}
