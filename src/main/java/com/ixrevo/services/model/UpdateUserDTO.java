/*
 * Profile update body holding Integer goal and age and the gender and hand enums, each under its
 * annotated key.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class UpdateUserDTO {
    @SerializedName("goal")
    private Integer goal = null;

    @SerializedName("age")
    private Integer age = null;

    @SerializedName("gender")
    private GenderEnum gender = null;

    @SerializedName("hand")
    private HandEnum hand = null;

    public Integer getGoal() {
        return goal;
    }

    public void setGoal(Integer goal) {
        this.goal = goal;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public GenderEnum getGender() {
        return gender;
    }

    public void setGender(GenderEnum gender) {
        this.gender = gender;
    }

    public HandEnum getHand() {
        return hand;
    }

    public void setHand(HandEnum hand) {
        this.hand = hand;
    }

    /**
     * Under Gson's default enum handling each constant travels as its name, such as FEMALE. An
     * unknown name in parsed JSON yields null.
     */
    public enum GenderEnum {
        MALE, FEMALE
    }

    /**
     * A separate type from HandVersion even though both list LEFT and RIGHT, so a value of one
     * cannot be stored in a field of the other.
     */
    public enum HandEnum {
        LEFT, RIGHT
    }
}
