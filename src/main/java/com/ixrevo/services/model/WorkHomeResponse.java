/*
 * Holds four nullable integer counts that Gson reads and writes under the keys work, home, other
 * and commuting. Each value can be set through a plain setter or through a fluent method that
 * returns the same instance for chaining. Equality, hashing and the text form all use the four
 * values together.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class WorkHomeResponse {
    @SerializedName("work")
    private Integer work = null;

    @SerializedName("home")
    private Integer home = null;

    @SerializedName("other")
    private Integer other = null;

    @SerializedName("commuting")
    private Integer commuting = null;

    /**
     * Fluent setter: stores the value and returns this object, so calls like new
     * WorkHomeResponse().work(3).home(5) can be chained; the other three fluent methods work the
     * same way.
     */
    public WorkHomeResponse work(Integer work) {
        this.work = work;
        return this;
    }

    /**
     * Get work
     * @return work
     */
    @ApiModelProperty("")
    public Integer getWork() {
        return work;
    }

    public void setWork(Integer work) {
        this.work = work;
    }

    public WorkHomeResponse home(Integer home) {
        this.home = home;
        return this;
    }

    /**
     * Get home
     * @return home
     */
    @ApiModelProperty("")
    public Integer getHome() {
        return home;
    }

    public void setHome(Integer home) {
        this.home = home;
    }

    public WorkHomeResponse other(Integer other) {
        this.other = other;
        return this;
    }

    /**
     * Get other
     * @return other
     */
    @ApiModelProperty("")
    public Integer getOther() {
        return other;
    }

    public void setOther(Integer other) {
        this.other = other;
    }

    public WorkHomeResponse commuting(Integer commuting) {
        this.commuting = commuting;
        return this;
    }

    /**
     * Get commuting
     * @return commuting
     */
    @ApiModelProperty("")
    public Integer getCommuting() {
        return commuting;
    }

    public void setCommuting(Integer commuting) {
        this.commuting = commuting;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact runtime classes means a subclass instance is never equal to a plain
        // WorkHomeResponse, even when all four values match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WorkHomeResponse workHomeResponse = (WorkHomeResponse) o;
        return Objects.equals(this.work, workHomeResponse.work) &&
                Objects.equals(this.home, workHomeResponse.home) &&
                Objects.equals(this.other, workHomeResponse.other) &&
                Objects.equals(this.commuting, workHomeResponse.commuting);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects share a hash code;
        // null fields are accepted.
        return Objects.hash(work, home, other, commuting);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class WorkHomeResponse {\n");

        sb.append("    work: ").append(toIndentedString(work)).append("\n");
        sb.append("    home: ").append(toIndentedString(home)).append("\n");
        sb.append("    other: ").append(toIndentedString(other)).append("\n");
        sb.append("    commuting: ").append(toIndentedString(commuting)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Indents the continuation lines of a multi-line value so it nests under its label, e.g.
        // "a\nb" becomes "a\n    b"; the Integer fields here print without line breaks and pass
        // through unchanged.
        return o.toString().replace("\n", "\n    ");
    }
}
