/*
 * Builds a startup record tagged with log type start, adding device hardware and software
 * descriptors to the session fields. The constructor fills only cpu, from Build.CPU_ABI, and ram
 * and rom, from DeviceCapacity divided by 1024. duration and ad_duration start empty, while the
 * other strings stay null until their setters run. ram and rom have no getter or setter, so their
 * values are fixed at construction.
 */
package com.dalnorix.data.acquisition.beanInternal;

import android.os.Build;

import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.utils.DeviceCapacity;

public class StartUpBean_SDKPrivate extends BaseBean_SDKPrivate {

    /**
     * Kept as a string that starts empty; its unit is whatever the caller writes.
     */
    protected String duration; // 持续时间
    protected String ad_duration; // 广告播放时间
    protected String factory_id; //厂商ID
    protected String device_version; //设备型号
    protected String soft_version; //设备厂商固件版本
    protected String serial_number; //设备序列号
    protected String ca_number; //机顶盒CA卡号
    protected String ac_code; //机顶盒出厂识别码
    protected String cpu_type; //机顶盒CPU型号
    protected String release_date; //机顶盒发布日期
    protected String launcher_version; //Launcher版本
    protected String gpu; //机顶盒GPU型号
    protected String cpu; //机顶盒CPU
    protected String frequency; //机顶盒CPU频率
    /**
     * Set only in the constructor; no accessor exists for it or for rom.
     */
    protected long ram; //机顶盒内存RAM大小
    protected long rom; //机顶盒存储空间ROM大小
    /**
     * Textual size supplied by callers, separate from the numeric ram field.
     */
    protected String memory_size; //机顶盒内存大小
    protected String storage;//机顶盒存储空间大小

    public StartUpBean_SDKPrivate(SessionInfo sessionInfo) {
        super(sessionInfo);
        this.log_type = "start";
        duration = ad_duration = "";
        // Build.CPU_ABI gives the primary ABI name, such as armeabi-v7a, not a processor model.
        cpu = Build.CPU_ABI;
        // Integer division by 1024 truncates, e.g. 2048000 becomes 2000; the unit follows what
        // DeviceCapacity returns.
        ram = DeviceCapacity.getTotalMemory() / 1024;
        // Same truncating division for storage; any total below 1024 becomes 0.
        rom = DeviceCapacity.getTotalStorage() / 1024;
    }


    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAd_duration() {
        return ad_duration;
    }

    public void setAd_duration(String ad_duration) {
        this.ad_duration = ad_duration;
    }

    public String getFactory_id() {
        return factory_id;
    }

    public void setFactory_id(String factory_id) {
        this.factory_id = factory_id;
    }

    public String getDevice_version() {
        return device_version;
    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }

    public String getSoft_version() {
        return soft_version;
    }

    public void setSoft_version(String soft_version) {
        this.soft_version = soft_version;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getCa_number() {
        return ca_number;
    }

    public void setCa_number(String ca_number) {
        this.ca_number = ca_number;
    }

    public String getAc_code() {
        return ac_code;
    }

    public void setAc_code(String ac_code) {
        this.ac_code = ac_code;
    }

    public String getCpu_type() {
        return cpu_type;
    }

    public void setCpu_type(String cpu_type) {
        this.cpu_type = cpu_type;
    }

    public String getRelease_date() {
        return release_date;
    }

    public void setRelease_date(String release_date) {
        this.release_date = release_date;
    }

    public String getLauncher_version() {
        return launcher_version;
    }

    public void setLauncher_version(String launcher_version) {
        this.launcher_version = launcher_version;
    }

    public String getGpu() {
        return gpu;
    }

    public void setGpu(String gpu) {
        this.gpu = gpu;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getMemory_size() {
        return memory_size;
    }

    public void setMemory_size(String memory_size) {
        this.memory_size = memory_size;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

}
