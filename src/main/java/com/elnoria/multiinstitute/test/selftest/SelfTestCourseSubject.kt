package com.elnoria.multiinstitute.test.selftest

/**
 * Reply model of Self_Test_Course_Subject_Get. No screen calls that endpoint, so nothing is read
 * from it; the course and subject lists use SelfTestCourseSubjectNew.
 */
class SelfTestCourseSubject
