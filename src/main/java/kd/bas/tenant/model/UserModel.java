/*
 * Holds one user's id, number, name, phone, email and head picture value. Only phone and email
 * have setters, so every other field is fixed by the six-argument constructor or stays null after
 * the no-argument one.
 */
package kd.bas.tenant.model;

/**
 * 用户信息
 */
public class UserModel {
    private Long id;
    private String number;
    private String name;
    private String phone;
    private String email;
    private String headSculpture;

    public UserModel() {
    }

    /**
     * Stores each argument as given, without checks; id is a boxed Long and may be null.
     */
    public UserModel(Long id, String number, String name, String phone, String email, String headSculpture) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.headSculpture = headSculpture;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadSculpture() {
        return headSculpture;
    }
}
