package com.elnoria.multiinstitute.test.scheduletest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One group of the MyScheduleList reply, which is a top-level JSON array of these.
 */
class ScheduleTest {

    /**
     * Passed on as the "groupId" extra of GetTestScheduleActivity.
     */
    @SerializedName("GroupID")
    @Expose
    var groupID: String? = null

    @SerializedName("GroupName")
    @Expose
    var groupName: String? = null

    /**
     * "1" shows the schedule button. Callers read it through isTestSchedule().
     */
    @SerializedName("IsTestSchedule")
    @Expose
    private var isTestSchedule: String? = null

    @SerializedName("Schedules")
    @Expose
    var schedules: List<Schedule>? = null

    fun isTestSchedule(): String? = isTestSchedule

    class Schedule {
        @SerializedName("WeekDay")
        @Expose
        var weekDay: String? = null

        @SerializedName("course")
        @Expose
        var course: String? = null

        @SerializedName("subject")
        @Expose
        var subject: String? = null

        @SerializedName("time")
        @Expose
        var time: String? = null

        /**
         * "1" marks a schedule for today. Callers read it through isToday().
         */
        @SerializedName("IsToday")
        @Expose
        private var isToday: String? = null

        fun isToday(): String? = isToday
    }
}
