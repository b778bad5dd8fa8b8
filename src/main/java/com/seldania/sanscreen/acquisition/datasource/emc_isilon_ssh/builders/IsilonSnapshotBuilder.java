/*
 * Collects snapshot records for an Isilon cluster over SSH by running snapshot-listing commands
 * and parsing their text tables into the cluster's snapshot collection. build first creates
 * snapshots and then fills in their details. The path depends on the cluster version. On 7 or
 * later, one verbose listing both creates each snapshot and sets its fields. On earlier versions,
 * a plain name list creates the snapshots, and a long listing then updates them by name prefix.
 * The parse methods are static and take the reader and cluster directly, without the SSH client.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonSnapshot;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Each of the two patterns below matches one table data row. The long pattern's name group [-\w]+
 * stops at the first character that is not a letter, digit, underscore or hyphen. The verbose V7
 * pattern's name group runs up to the first '/', where the path column begins.
 */
public class IsilonSnapshotBuilder extends IsilonBaseBuilder {
    //                 ID          Name                                                    Path                          Created      Size    Has Locks  Schedule        Alias
    //                 1           Hourly-2016-09-17T11:00:00                              /ifs/home/backup/home         2016-09-17   372.00k No         home-hourly
    // # isi snapshot list -v
    //                 ID          Name                                                    Path                          Created      Size    Has Locks  Schedule        Alias
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //               101          Hourly-2015-09-14T10:05:00                               /ifs/backup                  2015-09-14  276.00k No         backup-hourly   -
    //                 3          Hourly-2014-11-12T11:00:00                               /ifs                         2014-11-12   62.36M No         -               -
    // # isi snapshot list -l
    //                 ID          Name                                                    Path                          Created      Size    Has Locks  Schedule        Alias
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //               154          Hourly-2017-03-06T11:05:00                               /ifs/home/backup/home        2017-03-06   96.00k No         home-hourly     -
    //               153          Hourly-2017-03-06T10:05:00                               /ifs/home/backup/home        2017-03-06   104.00k No         home-hourly     -
    private static final Pattern snapshotListLongPattern = Pattern.compile("(\\d+)\\s+([-\\w]+)\\s+(\\(L\\))?\\s+(\\d+\\.?\\d*\\w?)\\s+" +
            "(\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d)\\s+([-/\\w/\\.]+)");

    //               ID Name                             Path                   Has Locks Schedule        Original Snapshot Expires  Size  %Used  Shadow Bytes %Reserve %Overcommit Snapshots
    //               37 Hourly-2016-06-29T14:00:00       /bMS-research-J1-240              Hourly_ncc_bm_data 2016-07-06T14:00:00 4.00G 34.41% 0.00b  14.51% 0.00b      0.00b      0.00b
    // # isi snapshot list -v
    //               ID Name                             Path                   Has Locks Schedule        Original Snapshot Expires  Size  %Used  Shadow Bytes %Reserve %Overcommit Snapshots
    //--------------------------------------------------------------------------------------------------------------------------
    //               34 Hourly-2015-09-10T15:43:00       /bMS-research-J1-240              Hourly_ncc_bm_data 2015-09-17T15:43:00 4.00G 29.58% 0.00b  10.00% 0.00b      0.00b      0.00b
    //              448 Hourly-2017-09-08T21:23:00       /bUATP01-J1-160                   USS_P01            2017-09-09T09:23:00 9.02T 99.92% 0.00b   0.10% 0.00b      9.29T      0.00b
    //              449 Hourly-2017-09-08T21:23:00       /bDEVOPP04                                           2017-10-08T09:23:00 11.4T 21.99% 0.00b   0.50% 0.00b      1.27T      0.00b
    //              451 Hourly-2017-09-08T22:23:00       /bUATP01-J1-160                                      2019-09-08T10:23:00 6.66G 25.86% 0.00b   0.10% 0.00b      0.00b      0.00b
    private static final Pattern snapshotListVerboseV7Pattern = Pattern.compile("(\\d+)\\s+([^/]+)\\s+(/[-/_\\. $\\w]+)\\s+(Yes|No)\\s+([-\\./ $\\w]+)\\s+([-/\\w]+)\\s+(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})\\s+([-]|\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})\\s+([\\.0-9MGTKb]+)\\s+([\\.0-9MGTKb]+)\\s+([\\.0-9]+%)\\s+([\\.0-9]+%)\\s+(active|inactive)");

    public IsilonSnapshotBuilder(SSHClient client, IsilonConfiguration isilonConfiguration) {

        super(client, isilonConfiguration);
    }

    public void build(IsilonCluster cluster) throws DataSourceErrorException, IOException {

        // Order matters: on pre-7 clusters populateSnapshots only updates snapshots that
        // createSnapshots has already added, so swapping these calls would leave those snapshots
        // without date, path and size.
        createSnapshots(cluster);

        populateSnapshots(cluster);
    }
    
    /**
     * Creates one snapshot per matching data row of the V7 verbose listing, skipping header and
     * ruler lines and recording the Total line on the cluster.
     */
    public static void parseSnapshotListV7(IsilonCLIReader snapshotListLongReader, IsilonCluster cluster) throws
            IOException, DataSourceErrorException {

        while(true) {
            String line = snapshotListLongReader.readLine();
            // A null line still falls through to the matcher; the loop ends only when
            // returnGroupsFromMatchedPatterns returns null.
            if (line != null) {
                if (line.startsWith("ID") || line.startsWith("----")) {
                    continue;
                } else if (line.startsWith("Total")) {
                    // The total is the third whitespace-separated token; with two or fewer tokens
                    // no total is set, and the line is skipped either way.
                    String[] split = line.split("\\s+");
                    if(split.length > 2) {
                        String totalSnapshot = split[2];
                        cluster.setSnapshotTotal(totalSnapshot);
                    }
                    continue;
                } else {
                    // Pushing the line back lets the pattern matcher read this same data row next
                    // instead of losing it.
                    snapshotListLongReader.reuseCachedLineOnce();
                }
            }
            IsilonCLIReader.Match snapshotListLongMatch = snapshotListLongReader.returnGroupsFromMatchedPatterns(new Pattern[] {snapshotListVerboseV7Pattern});
            if (snapshotListLongMatch == null) {
                break;
            }
            // When no pattern is reported as matched, the row is passed over and the loop reads
            // on.
            if (snapshotListLongMatch.getPatternMatched() != null) {

                // Only name, creation date, path, size, schedule and alias are kept from the
                // match; the other captured columns are not stored.
                String name = snapshotListLongMatch.getGroupsReturned()[1].trim();
                String creationDate = snapshotListLongMatch.getGroupsReturned()[6].trim();
                String path = snapshotListLongMatch.getGroupsReturned()[2].trim();
                String size = snapshotListLongMatch.getGroupsReturned()[8].trim();
                String schedule = snapshotListLongMatch.getGroupsReturned()[4].trim();
                String alias = snapshotListLongMatch.getGroupsReturned()[5].trim();

                IsilonSnapshot snapshot = cluster.createSnapshot(name);
                cluster.getSnapshots().add(snapshot);
                snapshot.setCreationDate(creationDate);
                snapshot.setPath(path);
                snapshot.setSize(size);
                // A '-' marks an empty schedule or alias column, so the setter is skipped rather
                // than storing the dash.
                if(!"-".equals(schedule)) {
                    snapshot.setSchedule(schedule);
                }

                if(!"-".equals(alias)) {
                    snapshot.setAlias(alias);
                }
            }
        }
    }

    /**
     * Updates snapshots already created from the plain name list with creation date, path and size
     * from the pre-7 long listing; it creates no snapshots itself.
     */
    public static void parseSnapshotList(IsilonCLIReader snapshotListLongReader, IsilonCluster cluster) throws
            IOException, DataSourceErrorException {

        while(true) {
            String line = snapshotListLongReader.readLine();
            if (line != null) {
                // Header lines starting with Id, ruler lines and any line containing ' -> ' are
                // dropped before matching.
                if (line.startsWith("Id") || line.startsWith("----") || line.contains(" -> ")) {
                    continue;
                } else {
                    snapshotListLongReader.reuseCachedLineOnce();
                }
            }
            IsilonCLIReader.Match snapshotListLongMatch = snapshotListLongReader.returnGroupsFromMatchedPatterns(new Pattern[] {snapshotListLongPattern});
            if (snapshotListLongMatch == null) {
                break;
            }
            if (snapshotListLongMatch.getPatternMatched() != null) {

                // The name group cannot include ':', so for a row named Hourly-2015-09-14T10:05:00
                // it yields Hourly-2015-09-14T10, which is why snapshots are found by prefix
                // rather than by key.
                String partialName = snapshotListLongMatch.getGroupsReturned()[1];
                String creationDate = snapshotListLongMatch.getGroupsReturned()[4];
                String path = snapshotListLongMatch.getGroupsReturned()[5];
                String size = snapshotListLongMatch.getGroupsReturned()[3];

                // Every snapshot whose full name starts with the captured prefix receives the
                // values, so one row can update several snapshots; for example,
                // Hourly-2015-09-14T10 also matches Hourly-2015-09-14T10:35:00. A row with no
                // matching snapshot changes nothing.
                for (IsilonSnapshot snapshot : cluster.getSnapshots().values()) {

                    if(snapshot.getName().startsWith(partialName)) {
                        snapshot.setCreationDate(creationDate);
                        snapshot.setPath(path);
                        snapshot.setSize(size);
                    }
                }
            }
        }
    }

    private void populateSnapshots(IsilonCluster cluster) throws DataSourceErrorException, IOException {

        // This version check must agree with the one in createSnapshots, since the V7 parser
        // creates snapshots while the older parser only updates existing ones.
        if(cluster.isV7orGreater()) {
            IsilonCLIReader snapshotListLongReader = IsilonCommand.execute(IsilonCommand.Command.ISI_SNAPSHOT_LIST_V7, getClient(), getIsilonConfiguration());
            parseSnapshotListV7(snapshotListLongReader, cluster);
        } else {
            IsilonCLIReader snapshotListLongReader = IsilonCommand.execute(IsilonCommand.Command.ISI_SNAPSHOT_LIST_LONG, getClient(), getIsilonConfiguration());
            parseSnapshotList(snapshotListLongReader, cluster);
        }
    }

    /**
     * Every line read, trimmed, is used as a snapshot name; no line is skipped or checked here.
     */
    public static void addSnapshots(IsilonCLIReader snapshotListReader, IsilonCluster cluster) throws
            IOException {

        String line;
        while ((line = snapshotListReader.readLine()) != null) {
            IsilonSnapshot snapshot = cluster.createSnapshot(line.trim());
            cluster.getSnapshots().add(snapshot);
        }
    }

    private void createSnapshots(IsilonCluster cluster) throws DataSourceErrorException, IOException {

        if(cluster.isV7orGreater()) {
            // On v7 and later the snapshots are created while parsing the snapshot list
            return;
        }

        // Only pre-7 clusters reach this point; the name list supplies the full names that
        // parseSnapshotList later matches by prefix.
        IsilonCLIReader snapshotListReader = IsilonCommand.execute(IsilonCommand.Command.ISI_SNAPSHOT_LIST, getClient(), getIsilonConfiguration());

        addSnapshots(snapshotListReader, cluster);
    }
}
