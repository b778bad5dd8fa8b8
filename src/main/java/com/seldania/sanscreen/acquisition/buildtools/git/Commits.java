/*
 * Indexes commits by hash in the order given, keeps that order for iteration, and walks parent
 * links within this set. A parent whose hash is not in the set ends the walk along that link, so
 * results are bounded by what was loaded. Instances are immutable, and removeAll returns a new
 * instance instead of changing this one.
 */
package com.seldania.sanscreen.acquisition.buildtools.git;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Commits implements Iterable<Commit> {
    private final ImmutableMap<String, Commit> commits;

    public Commits(Collection<Commit> commits) {
        ImmutableMap.Builder<String, Commit> builder = new ImmutableMap.Builder<>();
        for (Commit commit : commits) {
            // ImmutableMap.Builder rejects a repeated key when build runs, so the input must not
            // hold two commits with the same hash.
            builder.put(commit.getHash(), commit);
        }
        this.commits = builder.build();
    }

    public int size() {
        return commits.size();
    }

    @Override
    public Iterator<Commit> iterator() {
        return commits.values().iterator();
    }

    /**
     * Starts at the last commit in insertion order and follows first parents until a hash is not
     * in this set, then reverses the list so it runs oldest to newest; e.g. for the chain C→B→A
     * with A's parent absent, the result is [A, B, C].
     */
    public List<Commit> getBranchCommits() {
        if (commits.isEmpty()) {
            return Collections.emptyList();
        }
        Commit currentCommit = Iterables.getLast(commits.values(), null);
        List<Commit> branchCommits = new ArrayList<>(256);
        while (currentCommit != null) {
            branchCommits.add(currentCommit);
            String firstParent = currentCommit.getFirstParent();
            currentCommit = commits.get(firstParent);
        }
        Collections.reverse(branchCommits);
        return branchCommits;
    }

    /**
     * Find all ancestors of a commit.
     *
     * @param commit commit
     * @param ancestors found ancestors
     * @param excludedHashes hashes to be excluded
     */
    public void addAncestors(Commit commit,
                             Set<Commit> ancestors,
                             Set<String> excludedHashes) {
        // Breadth-first walk over all parents, not only the first ones. Results go into the
        // caller's set, so repeated calls accumulate, and an excluded hash also cuts off the
        // ancestry reached through it.
        Deque<Commit> queue = new ArrayDeque<>(16);
        queue.add(commit);

        Set<String> processedHashes = new HashSet<>();

        while (!queue.isEmpty()) {
            Commit c = queue.removeFirst();

            for (String parentHash : c.getParents()) {
                if (!excludedHashes.contains(parentHash) && !processedHashes.contains(parentHash)) {
                    Commit parent = commits.get(parentHash);
                    if (parent != null) {
                        ancestors.add(parent);
                        queue.addLast(parent);
                    }
                }
            }
            processedHashes.add(c.getHash());
        }
    }

    /**
     * Works like addAncestors but returns a fresh set and excludes by Commit, which compares by
     * hash. The base commit is added only if some parent link reaches it.
     */
    public Set<Commit> getAncestors(Commit baseCommit, Set<Commit> excludedCommits) {
        Set<Commit> ancestors = new HashSet<>();
        Deque<Commit> queue = new ArrayDeque<>(16);
        queue.add(baseCommit);

        Set<Commit> processedCommits = new HashSet<>();

        while (!queue.isEmpty()) {
            Commit commit = queue.removeFirst();

            for (String parentHash : commit.getParents()) {
                Commit parent = commits.get(parentHash);
                if (parent != null && !excludedCommits.contains(parent) && !processedCommits.contains(parent)) {
                    ancestors.add(parent);
                    queue.addLast(parent);
                }
            }
            processedCommits.add(commit);
        }

        return ancestors;
    }

    public static Set<String> extractHashSet(Collection<Commit> commits) {
        if (commits == null || commits.isEmpty()) {
            // Gives an immutable empty set for null or empty input and a new mutable set
            // otherwise.
            return Collections.emptySet();
        }

        HashSet<String> result = new HashSet<>(commits.size());
        for (Commit commit : commits) {
            result.add(commit.getHash());
        }
        return result;
    }

    public Commits removeAll(Set<String> hashes) {
        if (hashes == null || hashes.isEmpty() || commits.isEmpty()) {
            return this;
        }
        // The LinkedHashMap copy keeps insertion order, which getBranchCommits on the result
        // depends on.
        Map<String, Commit> mutableCommits = new LinkedHashMap<>(commits);
        mutableCommits.keySet().removeAll(hashes);
        // When no hash matched, this same instance is returned instead of a copy.
        if (mutableCommits.size() < commits.size()) {
            return new Commits(mutableCommits.values());
        }
        return this;
    }
}
