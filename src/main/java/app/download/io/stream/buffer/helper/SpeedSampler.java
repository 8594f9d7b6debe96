package app.download.io.stream.buffer.helper;

/**
 * Keeps progress samples in a doubly linked list, newest first.
 * New samples are taken from the free list once maxPoolSize samples were created.
 */
public class SpeedSampler {
    private Sample head;
    /**
     * No cap on list length; this only controls when obtainSample starts looking at the free list.
     */
    private int maxPoolSize = 10;

    private Sample freeHead;
    private int createdCount;

    private static class Sample {
        long time;
        long bytes;

        Sample older;
        Sample newer;
    }

    private Sample obtainSample() {
        // Once maxPoolSize samples exist, a free one is reused if available, else another is
        // allocated. The free list is linked through newer.
        if (createdCount >= maxPoolSize && freeHead != null) {
            Sample result = freeHead;
            freeHead = result.newer;
            result.newer = null;
            if (freeHead != null) {
                freeHead.older = null;
            }
            return result;
        }
        createdCount++;
        return new Sample();
    }

    /**
     * Walks from newest to older and stops at the first sample not after time. If even head is not
     * after time, it returns null.
     */
    private Sample findSample(long time) {
        Sample found = null;
        Sample current = head;
        while (current != null && current.time > time) {
            found = current;
            current = current.older;
        }
        // Picks the nearer of the samples on either side of time, and the newer one on a tie.
        // Samples 3000, 2000, 1000 with time 1800 give 2000, since 200 < 800.
        if (current == null || found == null || current == found) {
            return found;
        }
        //find closer sample
        return time - current.time < found.time - time ? current : found;
    }

    /**
     * Get speed
     *
     * @param startTime time to measure from
     * @param endTime  current time
     * @return result speed, or -1 if it cannot be computed
     */
    public long getSpeed(long startTime, long endTime) {
        synchronized (this) {
            Sample first = head;
            if (first == null) {
                return -1;
            }
            Sample startSample = findSample(startTime);
            if (startSample == null) {
                return -1;
            }
            // Speed is bytes per caller time unit over endTime minus the start sample's time,
            // truncated. Bytes 1000 at 2000 and head 5000 with endTime 4000 give 2.
            long deltaBytes = first.bytes - startSample.bytes;
            long deltaTime = endTime - startSample.time;
            // A non-positive time span or shrinking bytes gives -1 rather than dividing.
            if (deltaBytes >= 0 && deltaTime > 0) {
                return deltaBytes / deltaTime;
            }
        }
        return -1;
    }

    /**
     * Add new sample to sampler, overwriting the newest one if the sample before it is less than 1sec older
     *
     * @param bytes total downloaded bytes
     * @param time  current time
     * @return false if bytes or time are lower than the newest sample's, otherwise true
     */
    public boolean addSample(long bytes, long time) {
        synchronized (this) {
            Sample current = head;
            if (current != null) {
                // Equal bytes or time are accepted, so a stalled download still records samples.
                if (bytes < current.bytes || time < current.time) {
                    return false;
                }
                // Keeps at most one sample within 1000 after its predecessor. With older 1000 and
                // head 1500, a sample at 1900 overwrites head, while one at 2100 is added.
                if (current.older != null && (time - current.older.time) < 1000) {
                    //overwrite the newest sample if the one before it is less than 1sec older
                    current.bytes = bytes;
                    current.time = time;
                    return true;
                }
            }

            // The first sample, and any sample after a gap of 1000 or more, is pushed as the new
            // head.
            Sample newOne = obtainSample();
            newOne.bytes = bytes;
            newOne.time = time;
            if (current != null) {
                newOne.older = current;
                current.newer = newOne;
            }
            head = newOne;
            return true;
        }
    }
}
