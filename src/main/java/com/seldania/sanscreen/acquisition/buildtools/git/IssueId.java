package com.seldania.sanscreen.acquisition.buildtools.git;

/**
 * Encapsulates a git issue ID.
 */
public class IssueId
{
    private static final String UNKNOWN_DESCRIPTION = "Unknown";

    private final int id;
    private final String description;
    private final boolean unknown;

    /**
     * Package-private, so instances come only from IssueIdManager. A null description marks the ID
     * unknown and substitutes "Unknown".
     */
    IssueId(int id, String description)
    {
        this.id = id;
        if (description == null)
        {
            this.description = UNKNOWN_DESCRIPTION;
            unknown = true;
        }
        else
        {
            this.description = description;
            unknown = false;
        }
    }

    /**
     * Returns the numeric value of the issue ID.
     *
     * @return the numeric value of the issue ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * Returns the issue ID description.
     *
     * @return the issue ID description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Returns {@code true} if the issue ID is unknown.
     * <p>
     * The description of unknown issue ID is defined as the {@link #UNKNOWN_DESCRIPTION} constant.
     *
     * @return {@code true} if the issue ID is unknown
     */
    public boolean isUnknown()
    {
        return this.unknown;
    }

    @Override
    public String toString()
    {
        return description;
    }

    @Override
    public int hashCode()
    {
        // Equality and hash use only the number. Description and the unknown flag are ignored, so
        // IDs from two different managers are equal whenever their numbers match.
        return id;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == null)
        {
            return false;
        }

        if (other == this)
        {
            return true;
        }

        if (getClass() != other.getClass())
        {
            return false;
        }

        return id == ((IssueId) other).id;
    }
}
