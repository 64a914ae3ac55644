/*
 * Groups four String values named as in Project, contentPicture and three policy texts, with
 * servicePicture. Each sits behind a plain getter and setter with no checks, and every value
 * starts as null.
 */
package com.pelvivel.chenming.hupeng.entity;

public class Service {
    private String contentPicture;
    private String companyPolicy;
    private String securityPolicy;
    private String unsubscribePolicy;
    /**
     * The only field with no same-named counterpart in Project, so a copy from Project by matching
     * name leaves it null.
     */
    private String servicePicture;

    public String getContentPicture() {
        return contentPicture;
    }

    public void setContentPicture(String contentPicture) {
        this.contentPicture = contentPicture;
    }

    public String getCompanyPolicy() {
        return companyPolicy;
    }

    public void setCompanyPolicy(String companyPolicy) {
        this.companyPolicy = companyPolicy;
    }

    public String getSecurityPolicy() {
        return securityPolicy;
    }

    public void setSecurityPolicy(String securityPolicy) {
        this.securityPolicy = securityPolicy;
    }

    public String getUnsubscribePolicy() {
        return unsubscribePolicy;
    }

    public void setUnsubscribePolicy(String unsubscribePolicy) {
        this.unsubscribePolicy = unsubscribePolicy;
    }

    public String getServicePicture() {
        return servicePicture;
    }

    public void setServicePicture(String servicePicture) {
        this.servicePicture = servicePicture;
    }
}
