/*
 * Empty class that declares no members.
 */
package com.bellatec.facehub.operationRecord;

public class OperationValues {
}
