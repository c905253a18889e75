/*
 * Holds one worker's record as seven plain strings and is Serializable, so a whole record can be
 * written with Java serialization. Only name, phone number and designation can be read back
 * through getters; password, image, workplace and status can only be set.
 */
package com.jaltabex.dgppeshi.model;

import java.io.Serializable;

public class WorkerModel implements Serializable {
    private String username;
    private String phonenumber;
    private String password;
    private String image;
    private String workplace;
    private String status;
    private String designation;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }
}
