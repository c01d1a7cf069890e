// Stand-in for VK ID's user data (com.vk.id:vkid 1.x, not served by the registries here).
package com.vk.id;

public class VKIDUser {
    private final String firstName;
    private final String phone;
    private final String email;

    public VKIDUser(String firstName, String phone, String email) {
        this.firstName = firstName;
        this.phone = phone;
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
