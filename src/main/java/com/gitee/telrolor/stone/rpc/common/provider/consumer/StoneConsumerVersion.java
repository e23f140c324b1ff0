/*
 * Turns a dotted version string into one number so that versions can be ordered and compared.
 */
package com.gitee.telrolor.stone.rpc.common.provider.consumer;

/**
 * 版本号转数字:"major.minor.patch" -> major*1000000 + minor*1000 + patch,缺少的部分记0,空版本为0
 *
 */
public class StoneConsumerVersion {

    private String version;

    public StoneConsumerVersion(String version) {
        this.version = version;
    }

    public long getNumberVersion() {
        if (version == null || version.trim().isEmpty()) {
            return 0;
        }
        String[] parts = version.trim().split("\\.");
        long number = 0;
        for (int i = 0; i < 3; i++) {
            // Parts past the third are ignored; for example, "2.5" gives 2, then 2005, then
            // 2005000.
            number = number * 1000 + (i < parts.length ? Long.parseLong(parts[i].trim()) : 0);
        }
        return number;
    }
}
