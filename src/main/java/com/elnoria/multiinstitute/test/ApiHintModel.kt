package com.elnoria.multiinstitute.test

/**
 * What a hint request carries: the student, the current section's attempted and correct counts,
 * and the course, subject, chapter, test, band and belt the test belongs to.
 */
class ApiHintModel(
    val studentID: String,
    val attemptedQuestion: String,
    val correctAnswerCount: String,
    val courseID: String,
    val subjectID: String,
    val chapterID: String,
    val testID: String,
    val bandID: String,
    val courseName: String,
    val selectedBelt: String
)
