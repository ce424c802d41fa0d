/*
 * Holds an ordered list of VariableAssignment objects that runs as one Statement, can be searched
 * by name, or is written back to text. execute runs the entries in list order, and format produces
 * the space-separated name(value) text that AssigmentExecutor.compile reads.
 */
package com.telbetix.interpreter.assignments;

import com.telbetix.interpreter.VariableContext;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class AssignmentList implements Statement {

    /**
     * setAssignments may replace this with null. addAssignment then creates a new LinkedList, and
     * the lookups treat null as empty.
     */
    private List<VariableAssignment> assignments = new LinkedList<>();

    public void addAssignment(VariableAssignment assignment) {
        if (getAssignments() == null) {
            setAssignments(new LinkedList<>());
        }
        getAssignments().add(assignment);
    }

    @Override
    public void execute(VariableContext context) {
        if (assignments == null || assignments.isEmpty()) {
            return;
        }
        for (VariableAssignment variableAssignment : assignments) {
            variableAssignment.execute(context);
        }
    }

    /**
     * Returns the first entry whose name matches exactly, or null. getAssignmentsByName returns
     * every match in list order, or an empty list when none match.
     */
    public VariableAssignment getAssignment(String variableName) {
        if (assignments != null) {
            for (VariableAssignment variableAssignment : assignments) {
                if (variableAssignment.getVariableName().getValue().equals(variableName)) {
                    return variableAssignment;
                }
            }
        }
        return null;
    }

    public List<VariableAssignment> getAssignmentsByName(String variableName) {
        List<VariableAssignment> list = new ArrayList<>();
        if (assignments != null) {
            for (VariableAssignment variableAssignment : assignments) {
                if (variableAssignment.getVariableName().getValue().equals(variableName)) {
                    list.add(variableAssignment);
                }
            }
        }
        return list;
    }

    /**
     * Returns the held list itself, so changes made by callers, such as the reversal in
     * InitVariablesAssigmentExecutor, change this object.
     */
    public List<VariableAssignment> getAssignments() {
        return assignments;
    }

    public void setAssignments(List<VariableAssignment> assignments) {
        this.assignments = assignments;
    }

    @Override
    public String toString() {
        String ret = new String();

        ret += "<assigment-list>";
        for (VariableAssignment variableAssignment : assignments) {
            ret += variableAssignment;
        }
        ret += "</assigment-list>";

        return ret;
    }

    /** Convert list to "VAR(VALUE) VAR(VALUE) ..." string **/
    public String format() {
        // For entries A=1 and B="x y" this gives "A(1) B(x y)". Values are written as held,
        // without re-escaping.
        return getAssignments().stream().map(v -> v.getVariableName().getValue() + "(" + v.getVariableValue().getValue() + ")")
            .collect(Collectors.joining(" "));
    }
}
