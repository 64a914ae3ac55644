/*
 * Pairs a list of CompanionForm entries with one Project; both are stored and returned as given,
 * and null stays null.
 */
package com.pelvivel.chenming.hupeng.entity;

import java.util.List;

public class Detail {
    private List<CompanionForm> companionForm;
    private Project project;

    public List<CompanionForm> getCompanionForm() {
        return companionForm;
    }

    public void setCompanionForm(List<CompanionForm> companionForm) {
        this.companionForm = companionForm;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
