// Stand-in for VK ID's authorization failure (com.vk.id:vkid 1.x, not served by the registries here).
package com.vk.id;

public abstract class VKIDAuthFail {
    private final String description;

    protected VKIDAuthFail(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static final class Canceled extends VKIDAuthFail {
        public Canceled(String description) {
            super(description);
        }
    }
}
