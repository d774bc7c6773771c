package com.selmeria.popkorn.playgroup;

import android.support.v4.content.FileProvider;

import com.selmeria.popkorn.playgroup.util.AppUrl;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import server.ServerStandIn;

/**
 * A test's own server stand-in on 127.0.0.1 serving a new data folder, with the app's server
 * setting pointed at it.
 */
public class ServerRule extends ExternalResource {

    public File data;
    public ServerStandIn server;

    @Override
    protected void before() throws IOException {
        data = Files.createTempDirectory("server").toFile();
        server = new ServerStandIn(data);
        server.start();
        AppUrl.IP_INTERNET = server.baseUrl();
        // FileProvider keeps its roots in a static cache, while every test has new app folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public void put(String path, byte[] bytes) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }
}
