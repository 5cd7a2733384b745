package com.sellalix.srttracking;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;

import railway.RailwaySites;

/** Tests of the jobs that read the railway's web sites: the stand-in runs as the HTTP proxy. */
public abstract class SitesTestBase extends AppTestBase {
    RailwaySites sites;

    @Before
    public void startSites() throws Exception {
        sites = RailwaySites.start(0, Paths.get("stubs/railway"));
        sites.useAsProxy();
    }

    @After
    public void stopSites() {
        sites.stop();
    }
}
