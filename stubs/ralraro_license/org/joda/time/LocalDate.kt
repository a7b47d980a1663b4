/*
 * Stand-in for the licence library's bundled joda-time LocalDate: the plain joda-time class.
 */
package ralraro_license.org.joda.time

typealias LocalDate = org.joda.time.LocalDate
