/*
 * Stand-in for the licence library's bundled joda-time Period: the plain joda-time class.
 */
package ralraro_license.org.joda.time

typealias Period = org.joda.time.Period
