/*
 * Stand-in for the IBM i (AS400) host / jt400 (com.ibm.as400.access), not IBM code:
 * the project only declares a field of this type. Build with -Pjt400 for the real jt400.
 */
package com.ibm.as400.access;

/**
 * A record of a file on the system (no member is called by the project).
 */
public class Record {

}
