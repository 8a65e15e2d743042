package com.elnoria.multiinstitute.test.selftest

/**
 * Reply model of Self_Test_Course_Get. No screen calls that endpoint, so nothing is read from it.
 */
class SelfTestCourse
