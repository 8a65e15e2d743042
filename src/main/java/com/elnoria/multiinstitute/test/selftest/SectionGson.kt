/*
 * Holds one test section's question type, question counts, marks, negative marking and subject,
 * all as nullable strings.
 */
package com.elnoria.multiinstitute.test.selftest

class SectionGson(
    var TypeID: String?,
    var QueCount: String?,
    var OutOfQueCount: String?,
    var Marks: String?,
    var Negative:String?,
    var SubjectID:String?,
    var QueTypeName:String?
)
